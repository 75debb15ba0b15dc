/*
 * Converts length (cm, inch, foot), weight (kg, pound) and distance (km, mile, metre, yard) with
 * fixed factors. Each conversion has a double form, which the int forms either round with
 * Math.round or truncate toward zero by casting. String overloads parse with Double.parseDouble or
 * Integer.parseInt and throw NumberFormatException on bad text. Whole-inch results are split into
 * feet and inches by inchToFootInch, and feet plus inches are joined back by footInchToInch.
 */
package com.jaltatec.library.utils;

public class UnitConverter{

  public static final int FOOT_TO_INCH=12;
  /**
   * Reverse conversions divide by this factor instead of using a separate inch-to-cm constant.
   */
  public static final double CM_TO_INCH=0.39370078740157477;//1CM=0.3937 inch
  /**
   * Miles to kilometres divides by this factor.
   */
  public static final double KM_TO_MILE=0.62137;
  public static final double KG_TO_POUND=2.20462;
  public static final double M_TO_YARD=1.0936132983377078;
  public static final double M_TO_INCH=39.370078740157474;
  public static final double M_TO_FOOT=3.2808398950131;
  
  //==========================长度转换===============================//
  public static int[] cmToInch(int cm){
    return cmToInch((double)cm);
  } 
  public static int[] cmToInch(double cm){
	// For 170 cm, 170 × 0.3937 is about 66.93, which rounds to 67 inches and returns {5, 7}.
	int inch=(int) Math.round(cm*CM_TO_INCH);
    return  inchToFootInch(inch);
  }
  public static int[] cmToInchArrayNoRound(double cm){
	// Truncates, so 170 cm gives 66 inches and returns {5, 6}.
	int inch=cmToInchNoRound(cm);
	return  inchToFootInch(inch);
  }
  public static int  cmToInchNoRound(double cm){
	return (int) (cm*CM_TO_INCH);
  }
  public static int cmToInchRound(double cm){
		return (int) (Math.round(cm*CM_TO_INCH));
  }
  
  
  public static int cmToInchRound(String cm){
	  return cmToInchRound(Double.parseDouble(cm));
  }
  
  public static int cmToInchNoRound(String cm){
	  return cmToInchNoRound(Double.parseDouble(cm));
  }
  //Inch转换到foot+inch
  public static int[] inchToFootInch(int inch){
		// Integer division and % both truncate toward zero, so -13 inches gives {-1, -1}.
		int foot=inch/FOOT_TO_INCH;
 		int _inch=inch%FOOT_TO_INCH;
 		return new int[]{foot,_inch};
  }
  
  public static int[] inchToFootInch(String inch){
	  return inchToFootInch(Integer.parseInt(inch));
  }
  
  public static int[] cmToInch(String cm){
	  return cmToInch(Double.parseDouble(cm));
  }
  public static int[] cmToInchArrayNoRound(String cm){
	  return cmToInchArrayNoRound(Double.parseDouble(cm));
  }
  
  public static double inchToCm(int foot,int inch){
	    int _inch=footInchToInch(foot, inch);
	    // For 5 ft 7 in, the total is 67 inches, which gives about 170.18 cm, unrounded.
	    return  _inch/CM_TO_INCH;
  }
  
  public static double inchToCmDouble(int inch){
	    return inchToCmDouble((double)inch);
  }
  public static double inchToCmDouble(double inch){
	    return  inch/CM_TO_INCH;
 }
 public static double inchToCmDouble(String intInch){
	    return inchToCmDouble(Double.parseDouble(intInch));
}
  public static int inchToCmRound(double inch){
	    return  (int) Math.round(inchToCmDouble(inch));
  }

  public static int inchToCmRound(String intInch){
	    return inchToCmRound(Double.parseDouble(intInch));
 }
 public static int inchToCmNoRound(String intInch){
	    return inchToCmNoRound(Double.parseDouble(intInch));
}
  
  public static int inchToCmNoRound(double Inch){
	    // Truncates toward zero, so 67 inches (about 170.18 cm) gives 170.
	    return (int)(Inch/CM_TO_INCH);
  }
   
  
  public static int footInchToInch(int foot,int inch){
	  return foot*FOOT_TO_INCH+inch;
  }
  //英寸转换到厘米
  public static int inchToCmNoRound(int foot,int inch){
    int _inch=footInchToInch(foot, inch);
    // Joins feet and inches first, then truncates the cm value.
    return (int) (_inch/CM_TO_INCH);
  }
  
  public static int inchToCmNoRound(String foot,String inch){
	    return inchToCmNoRound(Integer.parseInt(foot),Integer.parseInt(inch));
  }
   
  public static double inchToCm(String foot,String inch){
	  return inchToCm(Integer.parseInt(foot),Integer.parseInt(inch));
  }
  //==========================长度end===============================//
  
  //==========================质量转换===============================//
  /**
   * 四舍五入
   * @param kg
   * @return
   */
  public static int kgToPoundRound(double kg){
	  // For 70 kg, 70 × 2.20462 = 154.3234, which rounds to 154 pounds.
	  return (int)Math.round(kgToPoundDouble(kg));
  }
  
  public static int kgToPoundRound(String kg){
	  return kgToPoundRound(Double.parseDouble(kg));
  }
  
  public static int kgToPoundNoRound(String kg){
	  // Parses through kgToPoundDouble(String), then truncates.
	  return  (int)kgToPoundDouble(kg);
  }

  public static int kgToPoundNoRound(double kg){
	return (int) kgToPoundDouble( kg);
  }
  
  public static double kgToPoundDouble(double kg){
	  return KG_TO_POUND*kg;
  }
  
  public static double kgToPoundDouble(String kg){
	  return kgToPoundDouble(Double.parseDouble(kg));
  }
  
  public static double poundToKgDouble(double pound){
	// Divides by the kg-to-pound factor, so 154 pounds gives about 69.85 kg.
	return pound/KG_TO_POUND;
  }
  
  public static double poundToKgDouble(String pound){
	  return poundToKgDouble(Double.parseDouble(pound));
  }

  public static int poundToKg(double pound){
	  // Rounds to the nearest kilogram; 154 pounds gives 70.
	  return (int)Math.round(poundToKgDouble(pound));
  }
  
  public static int poundToKg(String pound){
	  return poundToKg(Double.parseDouble(pound));
  }
  
  public static int poundToKgNoRound(String pound){
	  	return (int)poundToKgDouble( pound);
  }
  public static int poundToKgNoRound(double pound){
	  	return (int)poundToKgDouble( pound);
}
  
  //==========================质量转换end===============================//
  //==========================距离转换===============================//
  
  public static double kmToMileDouble(double km){
	  	// For 10 km, the result is 6.2137 miles.
	  	return km*KM_TO_MILE;
  }
  
  public static double kmToMileDouble(String km){
	  return kmToMileDouble(Double.parseDouble(km));
  }
  
  public static int kmToMile(double km){
	   return (int) Math.round(kmToMileDouble(km));
  }
  
  public static int kmToMile(String km){
	  return kmToMile(Double.parseDouble(km));
  }
  
  public static int kmToMileNoRound(double km){
	  // Truncates, so 10 km gives 6 miles.
	  return (int) (kmToMileDouble(km));
}
  
  public static int kmToMileNoRound(String km){
	  return (int) kmToMileDouble(km);
  }
  
  
  public static double mileToKmDouble(double mile){
	  // For 6.2137 miles, the result is 10 km.
	  return mile/KM_TO_MILE;
  }
  
  public static double mileToKmDouble(String mile){
	  return mileToKmDouble(Double.parseDouble(mile));
  }
  
  public static int  mileToKm(double mile){
	  return (int)Math.round(mileToKmDouble(mile));
  }
  public static int  mileToKmNoRound(double mile){
	  return (int)(mileToKmDouble(mile));
  }
  public static int  mileToKmNoRound(String mile){
	  return (int)(mileToKmDouble(mile));
  }
  
  public static int  mileToKm(String mile){
	  return mileToKm(Double.parseDouble(mile));
  }
  
  /**
   * //M英制到码制不四舍五入
   * @param metre 
   * @return
   */
  public static int  metre2YardNoRound(double metre){
	  // For 100 m, 109.36 yards truncates to 109.
	  return (int)(metre*M_TO_YARD); 
  }
  
  public static double  metre2Yard(double metre){
	  return metre*M_TO_YARD;
  }
  //==========================距离转换END===============================//
  public static void main(String[] args){
      // Prints only a fixed literal and calls no converter.
      System.out.println(67.71653543307086);
  }
  
}
