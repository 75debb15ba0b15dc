/*
 * Serializable value holder for passthrough data: today's step count and seconds, plus three
 * integer flags for pedometer, sleep and heart rate. It has no logic; each field is read and
 * written only through its getter and setter, and all start at zero.
 */
package com.jaltatec.blesports.pedometer;

import java.io.Serializable;

/**透传值对象**/
public class TransparentVO implements Serializable {
    /**
     * A fixed version id keeps the serialized form tied to this number instead of one computed
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;
    private int todayStep;
    private int todaySecond;
    private int pedometerFlag;
    private int sleepFlag;
    private int heartRateFlag;

    public int getTodayStep() {
        return todayStep;
    }

    public void setTodayStep(int todayStep) {
        this.todayStep = todayStep;
    }

    public int getTodaySecond() {
        return todaySecond;
    }

    public void setTodaySecond(int todaySecond) {
        this.todaySecond = todaySecond;
    }

    public int getPedometerFlag() {
        return pedometerFlag;
    }

    public void setPedometerFlag(int pedometerFlag) {
        this.pedometerFlag = pedometerFlag;
    }

    public int getSleepFlag() {
        return sleepFlag;
    }

    public void setSleepFlag(int sleepFlag) {
        this.sleepFlag = sleepFlag;
    }

    public int getHeartRateFlag() {
        return heartRateFlag;
    }

    public void setHeartRateFlag(int heartRateFlag) {
        this.heartRateFlag = heartRateFlag;
    }
}
