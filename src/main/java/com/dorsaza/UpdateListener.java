/*
 * A one-method callback; each call carries a status code and a message together.
 */
package com.dorsaza;

/**
 * Receives the master-control update's progress: 3 started, 4 finished, a negative value an
 * error, each with its message.
 */
public interface UpdateListener {

	void onState(int status, String msg);
}
