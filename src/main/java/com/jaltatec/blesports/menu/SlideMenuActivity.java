/*
 * Base activity that places every subclass screen inside a slide-menu shell and supplies
 * BleSportsService as its BLE service class. onCreate inflates the shell layout through the
 * parent's setContentView, caches the content frame, and wires the login buttons and the grid
 * menu. The overridden setContentView variants then put a subclass's own layout inside that frame
 * instead of replacing the shell, so subclasses must call super.onCreate before their own
 * setContentView.
 */
package com.jaltatec.blesports.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatec.blesports.BleSportsService;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.login.LoginActivity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.login.RegisterActivity;
import com.jaltatec.library.ble.BleActivity;

public
class SlideMenuActivity extends BleActivity<BleSportsService> {
	protected SlideMenu slideMenu;

	private FrameLayout mainContainer;

	private Button signUp;

	private Button signIn;

	private LinearLayout loginBar;

	private TextView userNameTv;

	/**
	 * 菜单项单击监听器
	 */
	private final View.OnClickListener onMenuImgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sign_up:
				Intent intentSignUp=new Intent(SlideMenuActivity.this,RegisterActivity.class);//注册
				startActivity(intentSignUp);
				break;
			case R.id.sign_in:
				Intent intent=new Intent(SlideMenuActivity.this,LoginActivity.class);//登录页面
				startActivity(intent);
				break;
			// Toggles the drawer: opens it when the main screen is in view, closes it otherwise.
			case R.id.title_bar_menu_btn:
				if (slideMenu.isMainScreenShowing()) {
					slideMenu.openMenu();
				} else {
					slideMenu.closeMenu();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected Class<BleSportsService> getBleServiceClass() {
		return BleSportsService.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the parent's version explicitly, because this class's override inflates into
		// mainContainer, which is still null at this point.
		super.setContentView(R.layout.menu_all);
		mainContainer = (FrameLayout) findViewById(R.id.main_container);
		initMenu();
	}

	@Override
	public void onResume() {
		// Refreshed on each resume so a name set on the login page appears on return; a null user
		// id leaves the login bar and name as they were.
		setLoginUserName();
		super.onResume();
	}

	private void setLoginUserName(){
		String userName = LoginConfig.getUserId();
		if(userName!=null){
			userNameTv.setText(userName);
			userNameTv.setVisibility(View.VISIBLE);
			loginBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates into mainContainer and attaches the result, so the shell and menu stay around
		// it.
		LayoutInflater.from(this).inflate(layoutResID, mainContainer);
	}

	public void setContentView(View view) {
		mainContainer.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mainContainer.addView(view, params);
	}

	/**
	 * 初始化菜单及各个菜单项
	 */
	private void initMenu() {
		slideMenu = (SlideMenu) findViewById(R.id.slide_menu);

		signUp = (Button) findViewById(R.id.sign_up);
		signUp.setOnClickListener(onMenuImgClickListener);
		signIn= (Button)findViewById(R.id.sign_in);
		signIn.setOnClickListener(onMenuImgClickListener);
		loginBar = (LinearLayout)findViewById(R.id.layout_login_bar);
		userNameTv = (TextView)findViewById(R.id.tv_user_name);

		GridView gridView = (GridView) findViewById(R.id.girdview);
		// Passes slideMenu so the grid's home item can close the drawer.
		GridViewMenu gridMenunew = new GridViewMenu(this, gridView, slideMenu);
		gridMenunew.go();
	}

}
