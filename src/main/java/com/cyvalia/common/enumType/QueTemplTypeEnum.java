package com.cyvalia.common.enumType;

/**
 * Maps each template constant to its template code string. Every constant carries a different
 * code.
 */
public enum QueTemplTypeEnum {
    ONEFRAGMENT("QT1001"),//编辑页面
    TWOFRAGMENT("QT1002"),//编辑页面
    THREEFRAGMENT("QT1003"),//病人证件
    FOURFRAGMENT("QT1004"),//银行
    FIVEFRAGMENT("QT1005"),//职业
    SIXFRAGMENT("QT1006"),//被监护人
    SEVENFRAGMENT("QT1007"),//圈子
    EIGHTFRAGMENT("QT1008"),//健康管理
    NINEFRAGMENT("QT1009"),//病例报告卡
    TENFRAGMENT("QT1010"),//病历病史
    ELEVENFRAGMENT("QT1011"),//住院管理
    TWELVEFRAGMENT("QT1012"),//转院管理
    THIRTEENFRAGMENT("QT1013"),//患者管理
    FOURTEENFRAGMENT("QT1014"),//详细地址
    FIFTEENFRAGMENT("QT1015"),//名片管理
    SIXTEENFRAGMENT("QT1016"),//动态
    SEVENTEENFRAGMENT("QT1017"),//编辑页面
    EIGHTEENFRAGMENT("QT1018"),//添加地址
    NINETEENFRAGMENT("QT1019"),//编辑页面
    TWENTYFRAGMENT("QT1020"),//挂号信息
    TWENTYONEFRAGMENT("QT1021"),//亲友组
    TWENTYTWOFRAGMENT("QT1022"),//详细地址
    TWENTYTHREEFRAGMENT("QT1023"),//编辑页面
    TWENTYFOURFRAGMENT("QT1024"),//获取记录
    TWENTYFIVEFRAGMENT("QT1025"),//密码
    TWENTYSIXFRAGMENT("QT1026"),//储值卡
    TWENTYSEVENFRAGMENT("QT1027"),//客户地图悬浮框
    TWENTYEIGHTFRAGMENT("QT1028"),//昵称
    TWENTYNINEFRAGMENT("QT1029"),//性别
    /**
     * Declaration order does not follow the codes (QT1032 comes before QT1030, QT2243 after
     * QT3402), so ordinal() and values() order cannot stand in for code order.
     */
    THIRTYTWOFRAGMENT("QT1032"),//编辑页面
    THIRTYFRAGMENT("QT1030"),//隐私设置
    THIRTYONFRAGMENT("QT1031"),//通知设置
    THIRTYTHREEFRAGMENT("QT1033"),//简历 编辑
    THIRTYFOURFRAGMENT("QT1034"),//关于我们
    THIRTYSEVENFRAGMENT("QT1037"),//医院平台
    THIRTYEIGHTFRAGMENT("QT1038"),//选择年龄
    THIRTYFIVEFRAGMENT("QT1035"),//选择地址
    THIRTYSIXFRAGMENT("QT1036"),//征信
    THIRTYNINEFRAGMENT("QT1039"),//卡片
    FORTYONEFRAGMENT("QT1041"),//点
    QTFORTYTHREEFRAGMENT("QT1043"),//选择年龄2
    QTFORTYTWOFRAGMENT("QT1042"),//选择语言
    QTFORTYFOURFRAGMENT("QT1044"),//选择职位
    QTFORTYFIVERAGMENT("QT1045"),//选择操作
    QTFORTYSIXFRAGMENT("QT1046"),//病历的时间选择组件
    QTFORTYSEVENFRAGMENT("QT1047"),//选择角色

    QT2101("QT2101"),//列表
    QT2102("QT2102"),//编辑页面
    QT2201("QT2201"),//列表
    QT2202("QT2202"),//标题
    QT2203("QT2203"),//详细地址
    QT2204("QT2204"),//时间
    QT2205("QT2205"),//医生信息
    QT2206("QT2206"),//条形码
    QT2207("QT2207"),//条形码
    QT2208("QT2208"),//标题
    QT2209("QT2209"),//服务标题
    QT2210("QT2210"),//期望
    QT2211("QT2211"),//性别
    QT2212("QT2212"),//编辑
    QT2213("QT2213"),//关键字
    QT2214("QT2214"),//编辑
    QT2215("QT2215"),//编辑
    QT2216("QT2216"),//编辑
    QT2218("QT2218"),//编辑
    QT2220("QT2220"),//编辑
    QT2221("QT2221"),//徽章管理
    QT2222("QT2222"),//地址列表
    QT2223("QT2223"),//预约信息
    QT2224("QT2224"),//预约信息
    QT2225("QT2225"),//标题
    QT2226("QT2226"),//化验单列表
    QT2233("QT2233"),//化验单列表
    QT2234("QT2234"),//标题
    QT2235("QT2235"),//标题
    QT2237("QT2237"),//标题
    QT2238("QT2238"),//标题
    QT2240("QT2240"),//病例内的评论组件
    QT2241("QT2241"),//病例内的附件组件

    QT3102("QT3102"),//图片封面卡片
    QT3302("QT3302"),//普通列表内容卡片
    QT3402("QT3402"),//页面顶部图片轮播

    QT2243("QT2243"),//余额明细
    QT2244("QT2244"),//添加病例底部组件1
    QT2245("QT2245"),//添加病例底部组件2
    QT2246("QT2246"),//添加病例底部组件3
    QT2247("QT2247"),//添加病例底部组件4
    QT2248("QT2248"),//标题
    QT2300("QT2300"),//推荐标题
    QT2301("QT2301"),//推荐标题
    ;

    private String name;

    QueTemplTypeEnum(String name) {
        this.name = name;
    }
    /**
     * Returns the template code, such as "QT1001", not the constant's Java name.
     */
    public String getName() {
        return name;
    }


    /**
     * Enum constants are single shared instances, so this changes the code for every holder of the
     * constant until the process ends.
     */
    public void setName(String name) {
        this.name = name;
    }
}
