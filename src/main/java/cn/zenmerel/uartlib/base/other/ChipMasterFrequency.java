/*
 * Holds one chip clock reading: a frequency in Hz, whether switching is supported, and a status
 * value, or else only a res code.
 */
package cn.zenmerel.uartlib.base.other;

/**
 * 芯片主频
 */
public class ChipMasterFrequency {
    private int frequency; //频率,单位是Hz,eg 120000000表示120MHz
    private boolean switchEnable; //是否支持切换（true：支持, false:不支持）
    private int res = 0;
    private int CoStatus; //当前频率上的状态

    /**
     * Only res is set, so frequency reads 0, switchEnable reads false and CoStatus reads 0.
     */
    public ChipMasterFrequency(int res) {
        this.res = res;
    }

    /**
     * res keeps its initial 0.
     */
    public ChipMasterFrequency(int frequency, boolean switchEnable, int CoStatus) {
        this.frequency = frequency;
        this.switchEnable = switchEnable;
        this.CoStatus = CoStatus;
    }

    /**
     * @return 当前频率上的状态
     */
    public int getCoStatus() {
        return CoStatus;
    }

    /**
     * @return 频率,单位是Hz,eg 120000000表示120MHz
     */
    public int getFrequency() {
        return frequency;
    }

    public int getRes() {
        return res;
    }

    /**
     * @return 是否支持切换（true：支持, false:不支持）
     */
    public boolean isSwitchEnable() {
        return switchEnable;
    }
}
