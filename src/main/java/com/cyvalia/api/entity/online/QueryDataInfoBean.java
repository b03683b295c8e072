/*
 * Pairs one QueryTemplateOut with one SparkModuleChildPojo through plain getters and setters, with
 * no link enforced between the two.
 */
package com.cyvalia.api.entity.online;

import com.cyvalia.api.entity.spark.SparkModuleChildPojo;

public class QueryDataInfoBean {

    /**
     * Unlike QueryTemplateOut, this wrapper is not Serializable, so it cannot be passed where Java
     * serialization is required.
     */
    private QueryTemplateOut templateOut;
    private SparkModuleChildPojo osChildModule;//子模块的内容
    public QueryTemplateOut getTemplateOut() {
        return templateOut;
    }

    public void setTemplateOut(QueryTemplateOut templateOut) {
        this.templateOut = templateOut;
    }

    public SparkModuleChildPojo getOsChildModule() {
        return osChildModule;
    }

    public void setOsChildModule(SparkModuleChildPojo osChildModule) {
        this.osChildModule = osChildModule;
    }
}
