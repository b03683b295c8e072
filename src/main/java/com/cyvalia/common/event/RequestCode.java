/*
 * Groups request-code constants by screen; only Me holds one, NEWS_TYPE_ADD = 4000.
 */
package com.cyvalia.common.event;

public interface RequestCode {
    //主页的回复code
    interface Main {
    }

    interface News {
    }

    //发现的回复Code
    interface Find {
    }

    //我的回复Code
    interface Me {
        int NEWS_TYPE_ADD = 4000;//发布动态添加文件返回code
    }
}
