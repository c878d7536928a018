/*
 * Lazily provides one Throttle per holder; getThrottle is synchronized, so concurrent first calls
 * share one instance.
 */
package com.evdetra.ztool;

public abstract class ThrottleHolder
        implements ThrottleProvider
{

    private Throttle throttle;

    public final class Throttle
    {

        private int lastValue;

        public static int percent(long part, long total)
        {
            return (int) (((float) part / (float) total) * 100);
        }

        public final boolean hasElapsed(int value, int step)
        {
            // Accepts a value once it exceeds the last accepted one by at least step, starting
            // from 0, e.g. with step 5: 3 no, 5 yes, 9 no, 10 yes.
            if (value - this.lastValue >= step)
            {
                this.lastValue = value;

                return true;
            }

            return false;
        }
    }

	public final synchronized Throttle getThrottle()
	{
        if (throttle == null)
        {
            throttle = new Throttle();
		}

        return throttle;
    }
}
