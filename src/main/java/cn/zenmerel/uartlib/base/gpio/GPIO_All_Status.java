/*
 * Holds the enable, direction and level state of every GPIO pin as three int bitmasks, where bit n
 * stands for GPIO n. It only stores what it is given: the values are not masked or checked, and
 * the setters overwrite each mask whole.
 */
package cn.zenmerel.uartlib.base.gpio;

/**
 * GPIO全部状态
 */
public class GPIO_All_Status {
    /**
     * For example, a mask of 0b101 means GPIO0 and GPIO2 are enabled; getGPIODir and getGPIOVal
     * use the same bit layout.
     */
    private int gpioenable; //所有IO的使能状态  低位GPIO0 位1 GPIO1
    private int gpiodir;
    private int gpioval;

    /**
     * The arguments go in enable, direction, value order; since all three are ints, swapping two
     * compiles but swaps their meanings.
     */
    public GPIO_All_Status(int gpioenable, int gpiodir, int gpioval) {
        this.gpioenable = gpioenable;
        this.gpiodir = gpiodir;
        this.gpioval = gpioval;
    }

    /**
     * 获取IO方向,低位是0 GPIO0，0：输入 1：输出
     */
    public int getGPIODir() {
        return gpiodir;
    }

    /**
     * 获取IO使能状态 低位是0 GPIO0 0：禁用 1：开启
     */
    public int getGPIOEnable() {
        return gpioenable;
    }

    /**
     * 获取IO电平值 低位是0 GPIO0 0：低电平 1：高电平
     */
    public int getGPIOVal() {
        return gpioval;
    }

    public void setGPIODir(int gpiodir) {
        this.gpiodir = gpiodir;
    }


    public void setGPIOEnable(int gpioenable) {
        this.gpioenable = gpioenable;
    }


    public void setGPIOVal(int gpioval) {
        this.gpioval = gpioval;
    }

    @Override
    public String toString() {
        return "GPIO_All_Status{" +
                "gpioenable=" + gpioenable +
                ", gpiodir=" + gpiodir +
                ", gpioval=" + gpioval +
                '}';
    }
}
