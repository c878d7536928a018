/*
 * Describes a single GPIO pin by its index, enable flag, direction and level, whereas
 * GPIO_All_Status packs all pins into bitmasks. All fields are mutable and are stored as given.
 */
package cn.zenmerel.uartlib.base.gpio;

public class GPIO_Status  {
    private int gpioIndex;
    private boolean enabled;
    private GPIO_DIR dir;
    private GPIO_VALUE value;

    /**
     * Nothing is checked here: gpioIndex is not range-checked, and dir or value may be null.
     */
    public GPIO_Status(int gpioIndex, boolean enabled, GPIO_DIR dir, GPIO_VALUE value) {
        this.gpioIndex = gpioIndex;
        this.enabled = enabled;
        this.dir = dir;
        this.value = value;
    }

    public GPIO_DIR getDir() {
        return dir;
    }

    public int getGpioIndex() {
        return gpioIndex;
    }

    public GPIO_VALUE getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDir(GPIO_DIR dir) {
        this.dir = dir;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGpioIndex(int gpioIndex) {
        this.gpioIndex = gpioIndex;
    }

    public void setValue(GPIO_VALUE value) {
        this.value = value;
    }

    /**
     * Prints the enum constant names, such as OUT or HIGH, not their byte codes.
     */
    @Override
    public String toString() {
        return "GPIO_Status{" +
                "gpioIndex=" + gpioIndex +
                ", enabled=" + enabled +
                ", dir=" + dir +
                ", value=" + value +
                '}';
    }
}
