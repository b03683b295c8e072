/*
 * Unit data decoded through BaseDecodeBean, holding the unit's module list.
 */
package com.cyvalia.api.entity.book;

import com.cyvalia.api.entity.BaseDecodeBean;
import com.cyvalia.api.entity.online.UnitChildsOut;
import java.io.Serializable;
import java.util.List;

/**
 * 单元信息
 */
public class UnitInfoBean extends BaseDecodeBean implements Serializable {

    /**
     * The field is public as well as having accessors, so it can be read or replaced directly.
     */
    public List<UnitChildsOut> unitChildsOut;//单元模块

    public List<UnitChildsOut> getUnitChildsOut() {
        return unitChildsOut;
    }

    public void setUnitChildsOut(List<UnitChildsOut> unitChildsOut) {
        this.unitChildsOut = unitChildsOut;
    }
}
