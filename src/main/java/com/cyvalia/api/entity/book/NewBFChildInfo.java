package com.cyvalia.api.entity.book;

import com.cyvalia.api.entity.online.TemplateOutList;
import java.io.Serializable;
import java.util.List;

/**
 * 模块详情：题型和页面数据
 */
public class NewBFChildInfo implements Serializable {

    private int moduleTypeId;//1 跟读 2 微课 5、6 听说读写
    private PageOut pageOut;//页面数据

    public int getModuleTypeId() {
        return moduleTypeId;
    }

    public void setModuleTypeId(int moduleTypeId) {
        this.moduleTypeId = moduleTypeId;
    }

    public PageOut getPageOut() {
        return pageOut;
    }

    public void setPageOut(PageOut pageOut) {
        this.pageOut = pageOut;
    }

    /**
     * 模块的页面数据
     */
    public static class PageOut implements Serializable {

        private String moduleCode;//模块编码
        private String templateCode;//模板编码
        private int wordType;//单词类型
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
