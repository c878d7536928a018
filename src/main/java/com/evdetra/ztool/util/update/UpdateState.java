/*
 * Keeps a current state chosen from a fixed set of allowed names. The set comes from the
 * constructor and the state starts at its first name. setCurrentState accepts only a name in the
 * set and throws UpdateStateException otherwise.
 */
package com.evdetra.ztool.util.update;

import com.evdetra.ztool.util.update.error.UpdateStateException;

import java.util.ArrayList;
import java.util.HashSet;

public final class UpdateState {
    /*
    状态机
     */
    private ArrayList<String> states = new ArrayList<>();
    /**
     * Only iterated in setCurrentState, and nothing in this class adds to it.
     */
    private HashSet<Object> listeners = new HashSet<>();
    private String currentState;

    public UpdateState(String... states) {
        //只取前两个状态
        for (int i = 0; i < 2; i++) {
            // Only states[0] and states[1] are read, so fewer than two arguments throw
            // ArrayIndexOutOfBoundsException.
            String state = states[i];
            // Duplicates collapse, so ("a", "a") allows only "a".
            if (!this.states.contains(state)) {
                this.states.add(state);
            }
        }
        currentState = this.states.get(0);
    }

    public synchronized void setCurrentState(String newState) {
        if (this.states.contains(newState)) {
            currentState = newState;
            //遍历监听者,暂不通知
            for (Object listener : listeners) {
            }
        } else {
            // The message carries the rejected name, and "null" for null.
            throw new UpdateStateException(String.valueOf(newState));
        }
    }

    public boolean isCurrentState(String state){
        return currentState.equals(state);
    }
}
