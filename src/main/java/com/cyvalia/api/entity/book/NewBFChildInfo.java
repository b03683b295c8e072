/*
 * Adds no fields of its own. It inherits everything from ModuleInfo, Serializable included, and
 * declares PageOut, the page data that ModuleInfo.pageOut holds. A PageOut keeps the module and
 * template codes, a word type and the list of pages.
 */
package com.cyvalia.api.entity.book;

import com.cyvalia.api.entity.online.TemplateOutList;
import java.io.Serializable;
import java.util.List;

/**
 * 模块详情（get/module/detail 的返回）：题型和页面数据，即 ModuleInfo 的接口数据部分
 */
public class NewBFChildInfo extends ModuleInfo {
    // 题型 moduleTypeId（1 跟读 2 微课 5、6 听说读写）和页面数据 pageOut 见 ModuleInfo

    /**
     * 模块的页面数据
     */
    public static class PageOut implements Serializable {

        private String moduleCode;//模块编码
        private String templateCode;//模板编码
        /**
         * Separate from ModuleInfo.wordType; the two can differ, and nothing here keeps them in
         * step.
         */
        private int wordType;//单词类型
        /**
         * Null, not empty, when the response has no pages.
         */
        private List<TemplateOutList> data;//页面列表

        public String getModuleCode() {
            return moduleCode;
        }

        public void setModuleCode(String moduleCode) {
            this.moduleCode = moduleCode;
        }

        public String getTemplateCode() {
            return templateCode;
        }

        public void setTemplateCode(String templateCode) {
            this.templateCode = templateCode;
        }

        public int getWordType() {
            return wordType;
        }

        public void setWordType(int wordType) {
            this.wordType = wordType;
        }

        public List<TemplateOutList> getData() {
            return data;
        }

        public void setData(List<TemplateOutList> data) {
            this.data = data;
        }
    }
}
