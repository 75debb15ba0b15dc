/*
 * Lets the user set height, weight and stride on up to four digit wheels, in metric or imperial
 * units, and saves them to SettingConfig. Each quantity is held as a numeric string field, and its
 * button shows that value formatted. setType picks which quantity the wheels edit, and that choice
 * steers getContent, getStringValue and setStringValue. When a scroll ends, the wheel digits are
 * read back, clamped to the quantity's range and shown. A short delayed task then rebuilds the
 * wheels so each digit's allowed list follows the new value, while a parameter-changed broadcast
 * reloads everything from SettingConfig.
 */
package com.jaltatec.blesports.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.NumberUtil;
import com.jaltatec.library.utils.UnitConverter;
import com.jaltatec.library.view.wheel.BaseWheelActivity;
import com.jaltatec.library.view.wheel.WheelView;
import com.google.analytics.tracking.android.EasyTracker;

public class SetPhisicalActivity extends BaseWheelActivity {

	private static final String TAG = SetPhisicalActivity.class
			.getSimpleName();
	/**
	 * Filled from wheel_0 to wheel_3 and addressed by the index constants below. Which digit a
	 * slot holds depends on setType and selectUnit: slot 0 is the height ones digit or the inch
	 * wheel, while weight uses only slots 1 to 3.
	 */
	private final WheelView wheels[] = new WheelView[4];

	/**
	 * Values of setType, naming the quantity the wheels currently edit.
	 */
	private static final int SET_HEIGHT = 0;
	private static final int SET_WEIGHT = 1;
	private static final int SET_STRIDE = 2;
	
	/**
	 * Counts runs of runnable since setChange last reset it, so only the first run after a scroll
	 * does the refresh.
	 */
	int runCount;
	final Handler handler = new Handler();

	/**
	 * Posted by setChange 10 ms after a scroll ends. If two scrolls end within that time, there
	 * are two posts and runCount is reset each time. The first run takes the count to 1, rebuilds
	 * the wheels and removes the other pending post, and any run that still happens sees a count
	 * above 1 and does nothing.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			runCount++;
			if (runCount == 1) {
				setChangePhisical();
				handler.removeCallbacks(this);
			}
		}
	};

	/*------------普通数字，0~9-------------*/
	private static final String[] NUMBER_VALUES = new String[] { "0", "1", "2",
			"3", "4", "5", "6", "7", "8", "9" };
	
	/**
	 * Feet for imperial height, 1 to 8; with the inch lists below this spans 20 to 100 inches, the
	 * range checkHeight enforces.
	 */
	private static final String[] FOOT_VALUES = new String[] { "1", "2", "3",
			"4", "5", "6", "7", "8"};
	
	/**
	 * Full inch list for any foot value that is not at either end of the range; imperial height
	 * and stride both use it.
	 */
	private static final String[] INCH_VALUES = new String[] { "0",  "1",
			"2", "3", "4", "5", "6", "7", "8", "9", "10" ,"11"};
	/**
	 * Inches allowed when height is 1 foot, so the lowest pick is 1 ft 8 in, the 20 inch minimum.
	 */
	private static final String[] INCH_VALUES1 = new String[] {  "8", "9",
		"10" ,"11"};
	/**
	 * Inches allowed when height is 8 feet, so the highest pick is 8 ft 4 in, the 100 inch
	 * maximum.
	 */
	private static final String[] INCH_VALUES2 = new String[] { "0", "1", "2", "3",
			"4"};
	/*------------身高，100位-------------*/
	private static final int WHEEL_INDEX_HEIGHT_CM100 = 2;
	/**
	 * Hundreds digit of metric height in cm; with the tens and ones lists the wheels span 50 to
	 * 250 cm.
	 */
	private static final String[] HEIGHT100_VALUES = new String[] { "0", "1",
			"2" };

	/*------------身高，10位-------------*/
	private static final int WHEEL_INDEX_HEIGHT_CM10 = 1;
	/**
	 * Tens allowed when the hundreds digit is 2, capping height at 250.
	 */
	private static final String[] HEIGHT10_VALUES = new String[] { "0", "1",
			"2", "3", "4", "5" };
	/**
	 * Tens allowed when the hundreds digit is 0, so the lowest height pick is 50.
	 */
	private static final String[] HEIGHT10_VALUES1 = new String[] { "5",
			"6", "7", "8", "9" };

	/*------------身高，1位-------------*/
	private static final int WHEEL_INDEX_HEIGHT_CM1 = 0;
	/**
	 * Only ones digit allowed at 25x cm, so 250 is the top.
	 */
	private static final String[] HEIGHT1_VALUES = new String[] { "0" };
	
	/*------------身高，英尺-------------*/
	private static final int WHEEL_INDEX_HEIGHT_FEET = 1;
	
	/*------------身高，英寸-------------*/
	private static final int WHEEL_INDEX_HEIGHT_INCH = 0;

	/*------------体重，100位-------------*/
	private static final int WHEEL_INDEX_WEIGHT100 = 3;
	/**
	 * Metric weight hundreds in kg, for 30 to 250 kg.
	 */
	private static final String[] WEIGHT100_VALUES = new String[] { "0", "1",
			"2" };
	/**
	 * Imperial weight hundreds in pounds, for 60 to 500 lb.
	 */
	private static final String[] WEIGHT100_VALUES_POUND = new String[] { "0", "1",
		"2","3","4","5"};

	/*------------体重，10位-------------*/
	private static final int WHEEL_INDEX_WEIGHT10 = 2;
	/**
	 * Metric weight tens when the hundreds digit is 2, capping at 250 kg.
	 */
	private static final String[] WEIGHT10_VALUES = new String[] { "0", "1",
			"2", "3", "4", "5" };
	/**
	 * Metric weight tens when the hundreds digit is 0, for the 30 kg floor.
	 */
	private static final String[] WEIGHT10_VALUES1 = new String[] {"3","4","5", "6",
		"7", "8", "9" };
	/**
	 * Pound tens when the hundreds digit is 0, for the 60 lb floor.
	 */
	private static final String[] WEIGHT10_VALUES_POUND = new String[] { "6","7", "8", "9" };

	/*------------体重，1位-------------*/
	private static final int WHEEL_INDEX_WEIGHT1 = 1;
	/**
	 * A lone zero for a lower digit that must be 0 at the top of a range, such as both lower
	 * digits at 500 lb and the ones digit at 250 kg.
	 */
	private static final String[] WEIGHT1_VALUES = new String[] { "0" };
	
	
	/*------------步距，100位-------------*/
	private static final int WHEEL_INDEX_STRIDE_CM100 = 3;
	/**
	 * Imperial stride uses the same slots as imperial height: 0 for inches, 1 for feet.
	 */
	private static final int WHEEL_INDEX_STRIDE_INCH = 0;
	private static final int WHEEL_INDEX_STRIDE_FEET = 1;
	/**
	 * Metric stride hundreds in cm, for 20 to 200 cm.
	 */
	private static final String[] STRIDE100_VALUES = new String[] { "0", "1",
			"2" };

	/*------------步距，10位-------------*/
	private static final int WHEEL_INDEX_STRIDE_CM10 = 2;
	/**
	 * Stride tens when the hundreds digit is 0, for the 20 cm floor.
	 */
	private static final String[] STRIDE10_VALUES = new String[] { "2", "3",
			"4", "5", "6", "7", "8", "9" };

	/*------------步距，1位-------------*/
	private static final int WHEEL_INDEX_STRIDE_CM1 = 1;
	/**
	 * At a hundreds digit of 2, getStrideMetricContent gives both tens and ones this single zero,
	 * so 200 is the top.
	 */
	private static final String[] STRIDE1_VALUES = new String[] { "0" };
	
	/**
	 * Stride feet, 0 to 8, for 5 to 100 inches.
	 */
	private static final String[] STRIDE_FOOT_VALUES = new String[] { "0",  "1",
		"2", "3", "4", "5", "6", "7", "8"};
	/**
	 * Stride inches at 0 feet, starting at the 5 inch floor.
	 */
	private static final String[] STRIDE_INCH_VALUES1 = new String[] { 
		"5",	"6", "7", "8", "9", "10","11"};
	/**
	 * Stride inches at 8 feet, ending at 8 ft 4 in, the 100 inch cap.
	 */
	private static final String[] STRIDE_INCH_VALUES2 = new String[] { "0", "1", "2", "3",
		"4"};

	
	/*------------按钮-------------*/
	private Button heightBtn,weightBtn,strideBtn;
	/**
	 * One of SET_HEIGHT, SET_WEIGHT or SET_STRIDE; every content and value method switches on it.
	 */
	private int setType;
	
	private static final int WHEEL_COUNT = 4;
	
	/**
	 * Current values as number strings: cm or inches for height and stride, kg or pounds for
	 * weight, per selectUnit. Wheel reads write them and the clamp methods rewrite them in place.
	 */
	private String weightNum,heightNum,strideNum;
	/**
	 * Unit system loaded from SettingConfig; it decides both the wheel layout and how the buttons
	 * format values.
	 */
	private int selectUnit;
	
	/**
	 * Quantity loaded from SettingConfig; setWheel opens the wheels on it, and saveSetting writes
	 * it back.
	 */
	private int phsicalType;
	
	/**
	 * Passed as the last argument of every setIntValue call. It is false while values come from
	 * stored settings (creation and the broadcast) and true once the user has clicked or scrolled.
	 */
	private boolean scroll;
	
	/**
	 * Registered on the local broadcast manager only between onResume and onPause.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() { 
		  
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive,action=" + action);
			if (BlePedoOperation.BROADCAST_PARAMETER_CHANGED.equals(action)) {
				final ParameterVO param = (ParameterVO)intent.getSerializableExtra(
					BlePedoOperation.EXTRA_PARAMETER_VO);
				onParamterChanged(param);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up the buttons and wheels.
		setContentView(R.layout.setting_phisical);
		
		CrashHandler.getInstance().init(this);

		scroll = false;

		// Views are looked up before init, because its button and wheel updates need them.
		initView();
		init();
	}

	private void init() {
		for(int i=0;i<2;i++){
			initSetting();
		}
		// Buttons are filled for all three quantities, then the wheels are set up for the quantity
		// last stored.
		setBtnText();
		setWheel();
	}
	
	private void setWheel(){
		// An unknown stored type leaves the wheels untouched.
		switch(phsicalType){
		case SettingConfig.PHSICAL_TYPE_HEIGHT:
			doHeight();
			break;
		case SettingConfig.PHSICAL_TYPE_WEIGHT:
			doWeight();
			break;
		case SettingConfig.PHSICAL_TYPE_STRIDE:
			doStride();
			break;
		}
	}

	/**
	 * Reads unit, values and quantity from SettingConfig, turning each number into its string form
	 * by appending an empty string.
	 */
	private void initSetting(){
		selectUnit = SettingConfig.getUnit();
		heightNum = (SettingConfig.getHeight()+"");
		weightNum = (SettingConfig.getWeight()+"");
		strideNum = (SettingConfig.getStride()+"");
		phsicalType = SettingConfig.getPhsicalType();
		Log.d(TAG,"init setting : height="+heightNum+" ,weight="+weightNum+" ,stride="+strideNum+",phsicalType="+phsicalType);
	}
	
	private void setBtnText(){
		setHeightAndBtnText(heightNum);
		setWeightAndBtnText(weightNum);
		setStrideAndBtnText(strideNum);
	}

	private void initView(){
		heightBtn = (Button) findViewById(R.id.btn_height);
		weightBtn = (Button) findViewById(R.id.btn_weight);
		strideBtn = (Button) findViewById(R.id.btn_stride);
		
		wheels[3] = (WheelView) findViewById(R.id.wheel_3);
		wheels[2] = (WheelView) findViewById(R.id.wheel_2);
		wheels[1] = (WheelView) findViewById(R.id.wheel_1);
		wheels[0] = (WheelView) findViewById(R.id.wheel_0);
	}
	
	
	
	/**
	 * Stores the value and formats the height button. In imperial the value is cut to whole inches
	 * and split into feet and inches; in metric it is shown as a cm number.
	 */
	private void setHeightAndBtnText(String cmOrInch){
		heightNum = cmOrInch;
		if(selectUnit == SettingConfig.UNIT_IMPERAL){
			setHeightBtnImperalString((int)Double.parseDouble(cmOrInch));
		}else{
			setHeightBtnMetricString(cmOrInch);
		}
	}
	
	private void setStrideAndBtnText(String cmOrInch){
		strideNum = cmOrInch;
		if(selectUnit==SettingConfig.UNIT_IMPERAL){
			setStrideBtnImperalString((int)Double.parseDouble(cmOrInch));
		}else{
			setStrideBtnMetricString(cmOrInch);
		}
	}

	/**
	 * Unlike height and stride, the field is set inside the two formatters.
	 */
	private void setWeightAndBtnText(String kgOrPound){
		if(selectUnit==SettingConfig.UNIT_IMPERAL){
			setWeightBtnImerialString(kgOrPound);
		}else{
			setWeightBtnMetricString(kgOrPound);
		}
	}
	
	/**
	 * Parses kg to a double for the setting_weight format, so "70" shows as 70.0 with the kg
	 * label.
	 */
	private void setWeightBtnMetricString(String kg){
		weightNum = kg;
		String unitString = getString(R.string.kg);
		double weight = Double.parseDouble(kg);
		String str = getString(R.string.setting_weight, weight,unitString);
		weightBtn.setText(str);
	}
	
	/**
	 * Same as the metric form with the pound label; the number is shown as given, not converted.
	 */
	private void setWeightBtnImerialString(String pound){
		weightNum = pound;
		String unitString = getString(R.string.pound);
		double weight = Double.parseDouble(pound);
		String str = getString(R.string.setting_weight, weight,unitString);
		weightBtn.setText(str);
	}
	
	/**
	 * Splits whole inches into feet and inches with UnitConverter and fills
	 * setting_height_imperial with both numbers and their labels.
	 */
	private void setHeightBtnImperalString(int inchValue){
		int[] array = UnitConverter.inchToFootInch(inchValue);
		int foot = array[0];
		int inch = array[1];
		String str = getString(R.string.setting_height_imperial, foot,getString(R.string.feet),inch,getString(R.string.inch));
		heightBtn.setText(str);
	}
	
	private void setStrideBtnImperalString(int inchValue){
		int[] array = UnitConverter.inchToFootInch(inchValue);
		int foot = array[0];
		int inch = array[1];
		String str = getString(R.string.setting_stride_imperial, foot,getString(R.string.feet),inch,getString(R.string.inch));
		strideBtn.setText(str);
	}
	
	/**
	 * The cm string is parsed to a double for the format; text that is not a number makes
	 * parseDouble throw.
	 */
	private void setHeightBtnMetricString(String cm){
		String str = getString(R.string.setting_height, Double.parseDouble(cm),getString(R.string.cm));
		heightBtn.setText(str);
	}
	
	private void setStrideBtnMetricString(String cm){
		String str = getString(R.string.setting_stride, Double.parseDouble(cm),getString(R.string.cm));
		strideBtn.setText(str);
	}

	/**
	 * Handles the layout's button clicks. Listeners are removed from all four wheels first, and
	 * scroll turns true so later setIntValue calls get true.
	 */
	public void onClick(View v) {
		scroll = true;
		for (int i = 0; i < WHEEL_COUNT; i++) {
			wheels[i].removeChangingListener(this);
			wheels[i].removeScrollingListener(this);
		}
		switch (v.getId()) {
		case R.id.btn_phisical_cancel:// 取消
			doCancel();
			break;
		case R.id.btn_phisical_save:// 保存并返回
			doSave();
			break;
		case R.id.btn_height:// 身高
			doHeight();
			break;
		case R.id.btn_stride:// 步距
			doStride();
			break;
		case R.id.btn_weight:// 体重
			doWeight();
			break;
		}
	}

	/**
	 * Order matters: the value is clamped before the wheels are filled, and setType is set before
	 * showWheel and setStringValue, because both the lists and the digit writes depend on setType
	 * and the clamped field.
	 */
	private void doStride() {
		checkStride();
		setType = SET_STRIDE;
		setSelected(strideBtn);
		// Metric shows three digit wheels, imperial shows only feet and inches.
		if(selectUnit == SettingConfig.UNIT_METRIC){
			showWheel(WHEEL_INDEX_STRIDE_CM100, WHEEL_INDEX_STRIDE_CM10,
				WHEEL_INDEX_STRIDE_CM1);
		}else{
			showWheel(WHEEL_INDEX_STRIDE_FEET,WHEEL_INDEX_STRIDE_INCH);
		}
		
		setStringValue(strideNum);
	}

	

	/**
	 * Weight always uses the three digit wheels in either unit; only the lists differ.
	 */
	private void doWeight() {
		checkWeight();
		setType = SET_WEIGHT;
		setSelected(weightBtn);
		 
		showWheel(WHEEL_INDEX_WEIGHT100, WHEEL_INDEX_WEIGHT10,
				WHEEL_INDEX_WEIGHT1);
		
		setStringValue(weightNum);
	}
	
	/**
	 * Clamps, selects, lays out and fills in the same order as doStride.
	 */
	private void doHeight() {
		checkHeight();
		setType = SET_HEIGHT;
		setSelected(heightBtn);
		if(selectUnit == SettingConfig.UNIT_METRIC){
			showWheel(WHEEL_INDEX_HEIGHT_CM100, WHEEL_INDEX_HEIGHT_CM10,
					WHEEL_INDEX_HEIGHT_CM1);
		}else{
			showWheel(WHEEL_INDEX_HEIGHT_FEET, WHEEL_INDEX_HEIGHT_INCH);
		}
		
		
		setStringValue(heightNum);
	}
	
	/**
	 * Clamps heightNum to 20 to 100 inches or 50 to 250 cm, the span the wheel lists allow. For
	 * example, a metric "300" becomes "250" and "049" becomes "50".
	 */
	public void checkHeight(){
		if(selectUnit == SettingConfig.UNIT_IMPERAL){
			if(Double.parseDouble(heightNum)<20){
				heightNum = "20";
			}else if(Double.parseDouble(heightNum)>100){
				heightNum = "100";
			}
		}else{
			
			if(Double.parseDouble(heightNum)<50){
				heightNum = "50";
			}else if(Double.parseDouble(heightNum)>250){
				heightNum = "250";
			}
		}
	}
	
	/**
	 * Clamps weightNum to 60 to 500 lb or 30 to 250 kg; for example, an imperial "045" becomes
	 * "60".
	 */
	public void checkWeight(){
		if(selectUnit == SettingConfig.UNIT_IMPERAL){
			if(Double.parseDouble(weightNum)<60){
				weightNum = "60";
			}else if(Double.parseDouble(weightNum)>500){
				weightNum = "500";
			}
		}else{
			
			if(Double.parseDouble(weightNum)<30){
				weightNum = "30";
			}else if(Double.parseDouble(weightNum)>250){
				weightNum = "250";
			}
		}
	}
	
	
	/**
	 * Clamps strideNum to 5 to 100 inches or 20 to 200 cm; for example, a metric "015" becomes
	 * "20".
	 */
	public void checkStride(){
		if(selectUnit == SettingConfig.UNIT_IMPERAL){
			if(Double.parseDouble(strideNum)<5){
				strideNum = "5";
			}else if(Double.parseDouble(strideNum)>100){
				strideNum = "100";
			}
		}else{
			
			if(Double.parseDouble(strideNum)<20){
				strideNum = "20";
			}else if(Double.parseDouble(strideNum)>200){
				strideNum = "200";
			}
		}
	}
	
	/**
	 * Leaves only the given button selected.
	 */
	private void setSelected(View v){
		heightBtn.setSelected(false);
		weightBtn.setSelected(false);
		strideBtn.setSelected(false);
		v.setSelected(true);
	}

	/**
	 * 取消
	 */
	private void doCancel() {
		finish();
	}

	/**
	 * 保存并返回
	 */
	private void doSave() {
		saveSetting();
		finish();
	}

	private void saveSetting() {
		// Each field goes through Integer.parseInt, so it must hold a whole number here.
		SettingConfig.savePhisical(phsicalType,Integer.parseInt(heightNum), Integer.parseInt(weightNum),Integer.parseInt(strideNum));
		// The device is written only while BleSportsApplication reports a connection; otherwise
		// only SettingConfig changes.
		if (BleSportsApplication.getInstance().isBleConnected()) {
			BlePedoOperation.getInstance().saveParameter2Device();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver runs only while the screen is in the foreground.
		registerReceiver();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		unregisterReceiver();
		// Wheel listeners are dropped as well as the receiver.
		for (int i = 0; i < WHEEL_COUNT; i++) {
			wheels[i].removeChangingListener(this);
			wheels[i].removeScrollingListener(this);
		}
		super.onPause();
	}
	
	
	/**
	 * Copies the wheel digits into the field of the quantity being edited, keeps them in the
	 * wheels' range as the buttons do, and sets its button.
	 */
	private void doChange() {
		// Reads the digits for setType as one string, so wheels 0, 7 and 5 give "075". The clamp
		// rewrites it only when it is out of range, so a kept value may carry a leading zero.
		String value = getStringValue();
		
		switch(setType){
		case SET_HEIGHT:
			heightNum = value;
			checkHeight();
			setHeightAndBtnText(heightNum);
			break;
		case SET_WEIGHT:
			weightNum = value;
			checkWeight();
			setWeightAndBtnText(weightNum);
			break;
		case SET_STRIDE:
			strideNum = value;
			checkStride();
			setStrideAndBtnText(strideNum);
			break;
		}
	}

	@Override
	protected String getStringValue() {
		String cmOrInch = null;
		// Returns null when setType matches none of the three types.
		switch(setType){
		case SET_HEIGHT:
			cmOrInch = getHeightStringValue();
			break;
		case SET_WEIGHT:
			cmOrInch = getWeightStringValue();
			break;
		case SET_STRIDE:
			cmOrInch = getStrideStringValue();
			break;
		}
		return cmOrInch;
	}
	
	private String getHeightStringValue(){
		String cmOrInch = null;
		switch(selectUnit){
		case SettingConfig.UNIT_METRIC:
			// Joins the three digit wheels as text, hundreds first, so 1, 7 and 5 give "175".
			cmOrInch = getStringValue(WHEEL_INDEX_HEIGHT_CM100)+
			getStringValue(WHEEL_INDEX_HEIGHT_CM10)+
			getStringValue(WHEEL_INDEX_HEIGHT_CM1);
			break;
		case SettingConfig.UNIT_IMPERAL:
			// Feet and inches are combined into one inch count by UnitConverter.footInchToInch.
			cmOrInch = (UnitConverter.footInchToInch(getIntValue(WHEEL_INDEX_HEIGHT_FEET), getIntValue(WHEEL_INDEX_HEIGHT_INCH))+"");
			break;
		}
		return cmOrInch;
	}
	
	
	private String getWeightStringValue(){
		String kgOrPound = null;
		// Both units read the same three digit wheels; only the lists and the button label differ.
		switch(selectUnit){
		case SettingConfig.UNIT_METRIC:
			kgOrPound = getWeightWheelStringValue();
			break;
		case SettingConfig.UNIT_IMPERAL:
			kgOrPound = getWeightWheelStringValue();
			break;
		}
		return kgOrPound;
	}
	
	
	private String getWeightWheelStringValue(){
		// Reads wheels 3, 2 and 1 as hundreds, tens and ones.
		return 
				getStringValue(WHEEL_INDEX_WEIGHT100)+
				getStringValue(WHEEL_INDEX_WEIGHT10)+
				getStringValue(WHEEL_INDEX_WEIGHT1);
	}
	
	
	private String getStrideStringValue(){
		String cmOrInch = null;
		switch(selectUnit){
		case SettingConfig.UNIT_METRIC:
			cmOrInch = getStringValue(WHEEL_INDEX_STRIDE_CM100)+
			getStringValue(WHEEL_INDEX_STRIDE_CM10)+
			getStringValue(WHEEL_INDEX_STRIDE_CM1);
			break;
		case SettingConfig.UNIT_IMPERAL:
			cmOrInch = UnitConverter.footInchToInch(getIntValue(WHEEL_INDEX_STRIDE_FEET), getIntValue(WHEEL_INDEX_STRIDE_INCH))+"";
			break;
		}
		return cmOrInch;
	}

	@Override
	protected void setStringValue(String value) {
		// Moves the wheels to a value of the quantity named by setType.
		switch(setType){
		case SET_HEIGHT:
			setHeightStringValue(value);
			break;
		case SET_WEIGHT:
			setWeightStringValue(value);
			break;
		case SET_STRIDE:
			setStrideStringValue(value);
			break;
		}
		
	}
	
	private void setHeightStringValue(String value){
		switch(selectUnit){
		case SettingConfig.UNIT_METRIC:
			// Splits the value into hundreds, tens and ones with NumberUtil; only metric height
			// uses getBit1Rounded for the ones digit.
			setIntValue(NumberUtil.getBit100(value),WHEEL_INDEX_HEIGHT_CM100,scroll);
			setIntValue(NumberUtil.getBit10(value),WHEEL_INDEX_HEIGHT_CM10,scroll);
			setIntValue(NumberUtil.getBit1Rounded(value),WHEEL_INDEX_HEIGHT_CM1,scroll);
			break;
		case SettingConfig.UNIT_IMPERAL:
			// The value is truncated to whole inches before it is split, so "69.5" positions as
			// 69.
			int inchValue = (int) Double.parseDouble(value);
			int[] array = UnitConverter.inchToFootInch(inchValue);
			int foot = array[0];
			int inch = array[1];
			
			setIntValue(foot,WHEEL_INDEX_HEIGHT_FEET,scroll);
			setIntValue(inch,WHEEL_INDEX_HEIGHT_INCH,scroll);
			break;
		}
	}
	
	private void setWeightStringValue(String value){
		switch(selectUnit){
		case SettingConfig.UNIT_METRIC:
			setWeightWheelStringValue(value);
			break;
		case SettingConfig.UNIT_IMPERAL:
			setWeightWheelStringValue(value);
			break;
		}
	}
	
	
	private void setWeightWheelStringValue(String value){
		// Writes hundreds, tens and ones to wheels 3, 2 and 1 for either unit.
		setIntValue(NumberUtil.getBit100(value),WHEEL_INDEX_WEIGHT100,scroll);
		setIntValue(NumberUtil.getBit10(value),WHEEL_INDEX_WEIGHT10,scroll);
		setIntValue(NumberUtil.getBit1(value),WHEEL_INDEX_WEIGHT1,scroll);
	}
	
	
	private void setStrideStringValue(String value){//cm or inch
		switch(selectUnit){
		case SettingConfig.UNIT_METRIC:
			setIntValue(NumberUtil.getBit100(value),WHEEL_INDEX_STRIDE_CM100,scroll);
			setIntValue(NumberUtil.getBit10(value),WHEEL_INDEX_STRIDE_CM10,scroll);
			setIntValue(NumberUtil.getBit1(value),WHEEL_INDEX_STRIDE_CM1,scroll);
			break;
		case SettingConfig.UNIT_IMPERAL:
			int inchValue = (int) Double.parseDouble(value);
			int[] array = UnitConverter.inchToFootInch(inchValue);
			int foot = array[0];
			int inch = array[1];
			setIntValue(foot,WHEEL_INDEX_STRIDE_FEET,scroll);
			setIntValue(inch,WHEEL_INDEX_STRIDE_INCH,scroll);
			break;
		}
	}

	@Override
	protected String[] getContent(int wheelIndex) {
		// Gives the allowed labels for one wheel of the current quantity; returns null when
		// setType or the index matches nothing.
		String[] values = null;
		switch(setType){
		case SET_HEIGHT:
			values = getHeightContent(wheelIndex);
			break;
		case SET_WEIGHT:
			values = getWeightContent(wheelIndex);
			break;
		case SET_STRIDE:
			values = getStrideContent(wheelIndex);
			break;
		}
		return values;
	}
	
	private String[] getHeightMetricContent(int wheelIndex){
		String[] values = null;
		// Lists follow heightNum's digits, not the wheel positions, so they change only after
		// heightNum is updated and the wheels are rebuilt. For example, "250" gives tens 0 to 5
		// and ones just 0, while "080" gives tens 5 to 9.
		switch (wheelIndex) {
		case WHEEL_INDEX_HEIGHT_CM100:
			values = HEIGHT100_VALUES;
			break;
		case WHEEL_INDEX_HEIGHT_CM10:
			if (NumberUtil.getBit100(heightNum) == 2)
				values = HEIGHT10_VALUES;
			else if (NumberUtil.getBit100(heightNum) == 0)
				values = HEIGHT10_VALUES1;
			else
				values = NUMBER_VALUES;
			break;
		case WHEEL_INDEX_HEIGHT_CM1:
			if (NumberUtil.getBit100(heightNum) == 2&&NumberUtil.getBit10(heightNum) == 5)
				values = HEIGHT1_VALUES;
			else
				values = NUMBER_VALUES;
			break;
		}
		return values;
	}
	
	private String[] getHeightContent(int wheelIndex){
		String[] values = null;
		switch(selectUnit){
		case SettingConfig.UNIT_METRIC:
			values = getHeightMetricContent(wheelIndex);
			break;
		case SettingConfig.UNIT_IMPERAL:
			values = getHeightImperialContent(wheelIndex);
			break;
		}
		return values;
	}
	
	private String[] getHeightImperialContent(int wheelIndex){
		String[] values = null;
		switch (wheelIndex) {
		case WHEEL_INDEX_HEIGHT_INCH:
			// At 8 feet only 0 to 4 inches are allowed, at 1 foot only 8 to 11, and otherwise 0 to
			// 11. This keeps picks between 1 ft 8 in and 8 ft 4 in.
			int inchValue = (int) Double.parseDouble(heightNum);
			int[] array = UnitConverter.inchToFootInch(inchValue);
			int foot = array[0];
			
			if(foot==8){
				values = INCH_VALUES2;
			}else{
				if(foot==1){
					values = INCH_VALUES1;
				}else{
					values = INCH_VALUES;
				}
			}
			
			break;
		case WHEEL_INDEX_HEIGHT_FEET:
			values = FOOT_VALUES;
			break;
		}
		return values;
	}

	
	private String[] getWeightContent(int wheelIndex){
		String[] values = null;
		// Metric has hundreds 0 to 2, with tens 3 to 9 at 0xx and 0 to 5 at 2xx. Pounds have
		// hundreds 0 to 5, with tens 6 to 9 at 0xx, and both lower digits fixed at 0 at 5xx, so
		// 500 is the top.
		switch (wheelIndex) {
		case WHEEL_INDEX_WEIGHT100:
			if(selectUnit == SettingConfig.UNIT_IMPERAL){
				values = WEIGHT100_VALUES_POUND;
			}else{
				values = WEIGHT100_VALUES;
			}
			break;
		case WHEEL_INDEX_WEIGHT10:
			if(selectUnit == SettingConfig.UNIT_IMPERAL){
				if (NumberUtil.getBit100(weightNum) == 5){
					values = WEIGHT1_VALUES;
				}else if(NumberUtil.getBit100(weightNum) == 0){
					values = WEIGHT10_VALUES_POUND;
				}else{
					values = NUMBER_VALUES;
				}
			}else{
				if (NumberUtil.getBit100(weightNum) == 2)
					values = WEIGHT10_VALUES;
				else if(NumberUtil.getBit100(weightNum) == 0)
					values = WEIGHT10_VALUES1;
				else
					values = NUMBER_VALUES;
			}
			break;
		case WHEEL_INDEX_WEIGHT1:
			if(selectUnit == SettingConfig.UNIT_IMPERAL){
				if (NumberUtil.getBit100(weightNum) == 5)
					values = WEIGHT1_VALUES;
				else
					values = NUMBER_VALUES;
			}else{
				if (NumberUtil.getBit100(weightNum) == 2&&NumberUtil.getBit10(weightNum) == 5)
					values = WEIGHT1_VALUES;
				else
					values = NUMBER_VALUES;
			}
			break;
		}
		return values;
	}
	
	
	private String[] getStrideMetricContent(int wheelIndex){
		String[] values = null;
		// At hundreds 2 both lower digits are fixed at 0, so 200 is the top; at 0 the tens start
		// at 2, the 20 cm floor.
		switch(wheelIndex){
		case WHEEL_INDEX_STRIDE_CM100:
			values = STRIDE100_VALUES;
			break;
		case WHEEL_INDEX_STRIDE_CM10:
			if (NumberUtil.getBit100(strideNum) == 2){
				values = STRIDE1_VALUES ;
			}else if(NumberUtil.getBit100(strideNum) == 0){
				values = STRIDE10_VALUES;
			}else{
				values = NUMBER_VALUES;
			}
			break;
		case WHEEL_INDEX_STRIDE_CM1:
			if (NumberUtil.getBit100(strideNum) == 2){
				values = STRIDE1_VALUES ;
			}else{
				values = NUMBER_VALUES;
			}
			break;
		}
		return values;
	}

	private String[] getStrideContent(int wheelIndex){
		String[] values = null;
		switch(selectUnit){
		case SettingConfig.UNIT_METRIC:
			values = getStrideMetricContent(wheelIndex);
			break;
		case SettingConfig.UNIT_IMPERAL:
			values = getStrideImperialContent(wheelIndex);
			break;
		}
		return values;
	}
	
	private String[] getStrideImperialContent(int wheelIndex){
		String[] values = null;
		switch(wheelIndex){
		case WHEEL_INDEX_STRIDE_INCH:
			// Inches follow strideNum's foot count: 5 to 11 at 0 feet, 0 to 4 at 8 feet, and
			// otherwise 0 to 11.
			int inchValue = (int) Double.parseDouble(strideNum);
			int[] array = UnitConverter.inchToFootInch(inchValue);
			int foot = array[0];
			
			if(foot==8){
				values = STRIDE_INCH_VALUES2;
			}else{
				if(foot==0){
					values = STRIDE_INCH_VALUES1;
				}else{
					values = INCH_VALUES;
				}
			}
			
			break;
		case WHEEL_INDEX_STRIDE_FEET:
			values = STRIDE_FOOT_VALUES;
			break;
		}
		return values;
	}

	@Override
	protected WheelView getWheel(int wheelIndex) {
		// There is no bounds check, so the index must be 0 to 3.
		return wheels[wheelIndex];
	}

	@Override
	protected int getWheelCount() {
		return WHEEL_COUNT;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// After a scroll stops, the picked value is stored, clamped and shown, then the wheels are
		// rebuilt a moment later so their lists match the new digits.
		scroll = true;
		doChange();
		setChange();
	}

	protected void setChange() {
		int index = setType;
		// runCount is reset before posting so the next run of runnable does the refresh.
		runCount = 0;
		handler.postDelayed(runnable, 10);
	}
	
	/**
	 * Same wheel setup as doHeight, doWeight and doStride, with the value doChange kept in range,
	 * and without changing which button is selected.
	 */
	protected void setChangePhisical() {
		int index = setType;
		switch (index) {
		case SET_HEIGHT:
			if(selectUnit == SettingConfig.UNIT_METRIC){
				showWheel(WHEEL_INDEX_HEIGHT_CM100, WHEEL_INDEX_HEIGHT_CM10,
						WHEEL_INDEX_HEIGHT_CM1);
			}else{
				showWheel(WHEEL_INDEX_HEIGHT_FEET, WHEEL_INDEX_HEIGHT_INCH);
			}
			// Writes the clamped field back to the wheels, so a pick past the range snaps to its
			// limit. For example, moving hundreds to 2 from "180" reads "280", which becomes
			// "250".
			setStringValue(heightNum);
			break;
		case SET_WEIGHT:
			showWheel(WHEEL_INDEX_WEIGHT100, WHEEL_INDEX_WEIGHT10,
					WHEEL_INDEX_WEIGHT1);
			setStringValue(weightNum);
			break;
		case SET_STRIDE:
			if(selectUnit == SettingConfig.UNIT_METRIC){
				showWheel(WHEEL_INDEX_STRIDE_CM100, WHEEL_INDEX_STRIDE_CM10,
					WHEEL_INDEX_STRIDE_CM1);
			}else{
				showWheel(WHEEL_INDEX_STRIDE_FEET,WHEEL_INDEX_STRIDE_INCH);
			}
			setStringValue(strideNum);
			break;
		}
	}
	
	 @Override 
	 protected void onStart() { 
	    super.onStart();
	    // Analytics tracking starts here and stops in onStop.
	    EasyTracker.getInstance(this).activityStart(this); 
	 }    
	 
	  @Override     
	  protected void onStop() {   
		super.onStop();        
		EasyTracker.getInstance(this).activityStop(this);
	 } 

	private void registerReceiver() { 
		final IntentFilter intentFilter = new IntentFilter();
		// Only BROADCAST_PARAMETER_CHANGED is delivered to the receiver.
		intentFilter.addAction(BlePedoOperation.BROADCAST_PARAMETER_CHANGED);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				intentFilter);
	}
	
	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	private void onParamterChanged(ParameterVO param) {
		// Reloads unit, values and quantity from SettingConfig with scroll false, then refreshes
		// buttons and wheels, replacing edits not yet saved.
		scroll = false;
		init();
	}
	

}
