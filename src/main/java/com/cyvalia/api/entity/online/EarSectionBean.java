/*
 * Adapts StoryChildList to SectionEntity: one constructor wraps a content item, and the other
 * builds a header row from a flag and header text.
 */
package com.cyvalia.api.entity.online;

import com.chad.library.adapter.base.entity.SectionEntity;

public class EarSectionBean extends SectionEntity<StoryChildList> {
    public EarSectionBean(StoryChildList storyChildList) {
        super(storyChildList);
    }
    public EarSectionBean(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
