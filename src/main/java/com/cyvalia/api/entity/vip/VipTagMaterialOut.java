/*
 * Holds the tag-module data of a VIP entry: the current level and topic ids and a list of
 * MaterialOut items, each describing one material with its book, names, tags, template, video
 * fields and free and VIP status. Both classes only store values, with public fields plus getters
 * and setters and no checks. MaterialOut is an inner class, so every item is tied to an enclosing
 * VipTagMaterialOut.
 */
package com.cyvalia.api.entity.vip;

import com.cyvalia.api.entity.book.MyBook;

import java.io.Serializable;
import java.util.List;

public class VipTagMaterialOut implements Serializable {

    /**
     * currentLevelId and currentTopicId are kept as Strings, unlike tagLevel inside MaterialOut,
     * which is an int.
     */
    public String currentLevelId;
    public String currentTopicId;
    /**
     * Returned and stored by reference through getDataList and setDataList, so edits to the list
     * are visible here; unset, it reads null.
     */
    public List<MaterialOut> dataList;

    public String getCurrentLevelId() {
        return currentLevelId;
    }

    public void setCurrentLevelId(String currentLevelId) {
        this.currentLevelId = currentLevelId;
    }

    public String getCurrentTopicId() {
        return currentTopicId;
    }

    public void setCurrentTopicId(String currentTopicId) {
        this.currentTopicId = currentTopicId;
    }

    public List<MaterialOut> getDataList() {
        return dataList;
    }

    public void setDataList(List<MaterialOut> dataList) {
        this.dataList = dataList;
    }

    /**
     * Not static: creating an item outside this class needs an outer instance, as in outer.new
     * MaterialOut(), and each item keeps a hidden reference to that outer object, which Java
     * serialization also writes when an item is serialized.
     */
    public class MaterialOut implements Serializable{
        public String bookId;
        public MyBook bookInfo;
        /**
         * Held as a String, so any ordering by it compares text rather than numbers; for example
         * "10" sorts before "9" under String.compareTo.
         */
        public String bookTagSort;
        public String dataId;
        /**
         * free and vipStatus are ints, so absent values read 0 rather than null, unlike the String
         * fields around them.
         */
        public int free;
        public String icon;
        public String moduleCode;
        public String newTag;
        public String resourceName;
        public String status;
        /**
         * tagLevel is the only int among the tag fields; left unset it reads 0.
         */
        public int tagLevel;
        public String tagMaterialId;
        /**
         * tagTopicIds and topicNames are single Strings; the code here stores them as given and
         * never splits them.
         */
        public String tagTopicIds;
        /**
         * tagType is a String here, while VipData.tagType is an int, so the two values do not
         * compare directly.
         */
        public String tagType;
        public String tempName;
        public String templateCode;
        public String title;
        public String topicNames;
        public String version;
        public String videoChnName;
        public String videoEngName;
        public String videoUrl;
        public int vipStatus;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public MyBook getBookInfo() {
            return bookInfo;
        }

        public void setBookInfo(MyBook bookInfo) {
            this.bookInfo = bookInfo;
        }

        public String getBookTagSort() {
            return bookTagSort;
        }

        public void setBookTagSort(String bookTagSort) {
            this.bookTagSort = bookTagSort;
        }

        public String getDataId() {
            return dataId;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }

        public int getFree() {
            return free;
        }

        public void setFree(int free) {
            this.free = free;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getModuleCode() {
            return moduleCode;
        }

        public void setModuleCode(String moduleCode) {
            this.moduleCode = moduleCode;
        }

        public String getNewTag() {
            return newTag;
        }

        public void setNewTag(String newTag) {
            this.newTag = newTag;
        }

        public String getResourceName() {
            return resourceName;
        }

        public void setResourceName(String resourceName) {
            this.resourceName = resourceName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTagMaterialId() {
            return tagMaterialId;
        }

        public void setTagMaterialId(String tagMaterialId) {
            this.tagMaterialId = tagMaterialId;
        }

        public String getTagTopicIds() {
            return tagTopicIds;
        }

        public void setTagTopicIds(String tagTopicIds) {
            this.tagTopicIds = tagTopicIds;
        }

        public String getTempName() {
            return tempName;
        }

        public void setTempName(String tempName) {
            this.tempName = tempName;
        }

        public String getTemplateCode() {
            return templateCode;
        }

        public void setTemplateCode(String templateCode) {
            this.templateCode = templateCode;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTopicNames() {
            return topicNames;
        }

        public void setTopicNames(String topicNames) {
            this.topicNames = topicNames;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVideoChnName() {
            return videoChnName;
        }

        public void setVideoChnName(String videoChnName) {
            this.videoChnName = videoChnName;
        }

        public String getVideoEngName() {
            return videoEngName;
        }

        public void setVideoEngName(String videoEngName) {
            this.videoEngName = videoEngName;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public int getVipStatus() {
            return vipStatus;
        }

        public void setVipStatus(int vipStatus) {
            this.vipStatus = vipStatus;
        }

        public String getTagType() {
            return tagType;
        }

        public void setTagType(String tagType) {
            this.tagType = tagType;
        }

        public int getTagLevel() {
            return tagLevel;
        }

        public void setTagLevel(int tagLevel) {
            this.tagLevel = tagLevel;
        }
    }

}
