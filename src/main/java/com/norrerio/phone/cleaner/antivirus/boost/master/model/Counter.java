/*
 * Wraps one int count in a Serializable object that is read back with getCount.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.model;

import java.io.Serializable;

public class Counter implements Serializable {

    int count;

    public Counter(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
