/*
 * Describes one unit card: two title lines, an icon with its type code, the unit id, its child
 * modules, a basic flag and the total card width. It holds data only, with no checks, so unset
 * ints read 0 and unset strings and the module list read null.
 */
package com.cyvalia.api.entity.unit;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a unit also writes its modules list, so a non-null list and each
 * UnitModulesChild in it must be serializable too.
 */
public class UnitModules implements Serializable {

    private String firstTitle;//第一行标题,前面字符颜色不一样
    private String secondTitle;//第二行,极其显眼
    private String unitIcon;//unit图标
    private int unitId;//unit id
    private List<UnitModulesChild> modules;//modules
    private int unitIconType;//1:美术   2:爱听绘   0:无类型
    /**
     * The accessors are isBasic and setBasic, so bean tooling sees a property named basic while
     * the field itself is named isBasic.
     */
    private boolean isBasic;
    private int itemWidth;//卡片总宽度,用于计算没满一行被拉扯了宽度的占满

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public boolean isBasic() {
        return isBasic;
    }

    public void setBasic(boolean basic) {
        isBasic = basic;
    }

    public int getUnitIconType() {
        return unitIconType;
    }

    public void setUnitIconType(int unitIconType) {
        this.unitIconType = unitIconType;
    }

    public String getFirstTitle() {
        return firstTitle;
    }

    public void setFirstTitle(String firstTitle) {
        this.firstTitle = firstTitle;
    }

    public List<UnitModulesChild> getModules() {
        return modules;
    }

    public void setModules(List<UnitModulesChild> modules) {
        this.modules = modules;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }

    public String getUnitIcon() {
        return unitIcon;
    }

    public void setUnitIcon(String unitIcon) {
        this.unitIcon = unitIcon;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }
}
