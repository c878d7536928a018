/*
 * Mutable message handed to each MessageListener, with an int type, an optional payload obj and an
 * optional tag. The byte constructor ignores its argument and sets type 101; the other
 * constructors copy their arguments.
 */
package com.evdetra.ztool.message;

public class Message2 {
    public int type;
    public Object obj;

    public String tag;

    public Message2() {
    }

    public Message2(byte p) {
        this();
        type = 101;
    }

    public Message2(int type, Object obj) {
        this();
        this.type = type;
        this.obj = obj;
    }

    public Message2(int type, Object obj, String tag) {
        this();
        this.type = type;
        this.obj = obj;
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "ZMessage [type=" + type + ", tag=" + tag + ", obj=" + obj + "]";
    }
}
