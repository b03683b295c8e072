/*
 * Holds two Comprehensive values, last and comprehensive, as public fields with matching getters
 * and setters; Java serialization of an instance succeeds only if non-null Comprehensive values
 * are themselves serializable.
 */
package com.cyvalia.api.entity.pt;

import com.cyvalia.api.entity.BaseDecodeBean;

import java.io.Serializable;

public class PTEvaluatingBean extends BaseDecodeBean implements Serializable {

    public Comprehensive last;

    public Comprehensive comprehensive;

    public Comprehensive getLast() {
        return last;
    }

    public void setLast(Comprehensive last) {
        this.last = last;
    }

    public Comprehensive getComprehensive() {
        return comprehensive;
    }

    public void setComprehensive(Comprehensive comprehensive) {
        this.comprehensive = comprehensive;
    }
}
