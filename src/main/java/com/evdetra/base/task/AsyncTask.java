package com.evdetra.base.task;

import com.evdetra.task.AsyncTask2;

/**
 * The pooled task under the name the printer code uses.
 */
public abstract class AsyncTask extends AsyncTask2 {
}
