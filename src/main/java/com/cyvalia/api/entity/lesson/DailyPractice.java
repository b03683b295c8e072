/*
 * Pairs a category id with an engName string; both are plain Serializable fields, set and read
 * through getters and setters with no checks.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

public class DailyPractice implements Serializable {

    private String categoryId;

    private String engName;

    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

}
