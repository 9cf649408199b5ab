/*
 * Lookup table of server endpoints, held in public static String fields. Each field is built once,
 * at class initialization, by joining baseStr with a fixed path. The results are JSON API
 * endpoints under /apis, web pages under /h5, and the upload, carousel, version and download
 * addresses. Callers simply read a field. Several names resolve to the same path: GD111, GD114 and
 * GD120 share one, and GD126 and GD127 share another. GD108 is the only path that stays relative.
 */
package com.nortazo.battery.utils;

/**
 * None of the fields are final, so any code may reassign one at runtime. Each URL was concatenated
 * once during class initialization, so changing baseStr later does not update GD100, H5001 or any
 * other derived field; they keep the old root. Duplicated paths are separate fields, so editing
 * GD111 leaves GD114 and GD120 where they were. Entries h5025 to h5034 end in '?' so callers can
 * append query parameters directly, and downFile ends in '/' so a file name can be appended.
 * Entries such as H5002 or H5039 already carry query parameters, so any further parameter needs
 * '&'.
 */
public class Network {
    /**
     * Server root, read once from the JVM system property battery.server, with the literal default
     * used when the property is absent. Java initializes static fields top to bottom, so every
     * field that concatenates baseStr must stay below this line. For example, with the property
     * set to a root R, GD101 becomes R + "/apis/index" and H5002 becomes R +
     * "/h5/basestation_list.html?statisType=1". Every path begins with '/', so a root that ends in
     * '/' would yield a double slash.
     */
    public static String baseStr  = System.getProperty("battery.server", "http://app.host.example:81");

    // 登录
    public static String GD100 = baseStr + "/apis/login";
    // 获取首页信息
    public static String GD101 = baseStr + "/apis/index";
    // 查询未读消息数
    public static String GD102 = baseStr + "/apis/notice/unread";
    // 通过id查询工单信息
    public static String GD103 = baseStr + "/apis/workorder/getWorkorderById";
    // 通过站码查询站点信息
    public static String GD104 = baseStr + "/apis/station/getStationByCode";
    // 站点类型
    public static String GD105 = baseStr + "/apis/dict/getStationTypeList";
    // 电池类型
    public static String GD106 = baseStr + "/apis/dict/getBatteryTypeList";
    // 电池生产厂
    public static String GD107 = baseStr + "/apis/dict/getBatteryFactoryList";
    // 地区添加（仅路径，不含baseStr）
    public static String GD108 = "/apis/dict/region/add";
    // 保存站点信息
    public static String GD109 = baseStr + "/apis/workorder/saveStation";
    // 创建电池列表
    public static String GD110 = baseStr + "/apis/workorder/createBatteryList";
    // 通过电池码查询电池
    public static String GD111 = baseStr + "/apis/battery/getBatteryByCode";
    // 保存电池列表
    public static String GD112 = baseStr + "/apis/workorder/saveBatteryList";
    // 获取添加的电池列表
    public static String GD113 = baseStr + "/apis/workorder/getBatteryAddList";
    // 新增时候添加的url
    public static String GD114 = baseStr + "/apis/battery/getBatteryByCode";
    // 保存添加的电池列表
    public static String GD115 = baseStr + "/apis/workorder/saveBatteryList";
    // 移除电池按钮-获取删除的电池列表
    public static String GD116 = baseStr + "/apis/workorder/getBatteryDelList";
    // 未设置
    public static String GD117 = "";
    // 保存删除的电池列表
    public static String GD118 = baseStr + "/apis/workorder/deleteBatteryList";
    // 获取变更的电池列表
    public static String GD119 = baseStr + "/apis/workorder/getBatteryUpdateList";
    // 换电池添加电池
    public static String GD120 = baseStr + "/apis/battery/getBatteryByCode";
    // 保存变更的电池列表
    public static String GD121 = baseStr + "/apis/workorder/updateBatteryList";
    // 获取维护中的电池列表
    public static String GD122 = baseStr + "/apis/workorder/getBatteryCuringList";
    // 未设置
    public static String GD123 = "";
    // 保存维护的电池列表
    public static String GD124 = baseStr + "/apis/workorder/curingBatteryList";
    // 电池维修
    public static String GD125 = baseStr + "/apis/battery/repair";
    // 更新电池状态
    public static String GD126 = baseStr + "/apis/battery/updateStatus";
    // 更新电池状态(相同的接口)
    public static String GD127 = baseStr + "/apis/battery/updateStatus";
    // 首页-电池信息
    public static String GD128 = baseStr + "/apis/battery/totalStatis";
    // 首页-区域列表
    public static String GD129 = baseStr + "/apis/dict/region/selectList";
    // 首页-查询当前地区的站点
    public static String GD130 = baseStr + "/apis/station/selectList";
    // 首页-电池状态列表
    public static String GD131 = baseStr + "/apis/dict/getBatteryStatusList";
    // 首页-根据状态查询电池列表
    public static String GD132 = baseStr + "/apis/battery/queryByStatus";
    // 首页-站点信息
    public static String GD133 = baseStr + "/apis/station/totalStatis";
    // 首页--运营商列表
    public static String GD134 = baseStr + "/apis/dict/getOperatorList";
    // 服务网络--区域列表
    public static String GD135 = baseStr + "/apis/dict/region/selectList";
    // 服务网络--站点类型
    public static String GD136 = baseStr + "/apis/dict/getStationTypeList";
    // 服务网络
    public static String GD137 = baseStr + "/apis/station/queryByType";
    // 个人信息
    public static String GD138 = baseStr + "/apis/user/myinfo";
    // 基站管理
    public static String GD139 = baseStr + "/apis/station/queryBySelective";
    // 电池生命周期
    public static String GD140 = baseStr + "/apis/battery/getLifeCycle1";
    // 文件上传
    public static String upload = baseStr + "/apis/upload";
    // 获取轮播图
    public static String carousel = baseStr + "/apis/carousel";
    // 获取版本号
    public static String version = baseStr + "/apis/version";
    // 文件下载地址
    public static String downFile = baseStr + "/update/";
    // 基站详情
    public static String H5001 = baseStr + "/h5/basestation_list_con.html";
    // 基站列表 statisType=1
    public static String H5002 = baseStr + "/h5/basestation_list.html?statisType=1";
    // 基站列表 statisType=2
    public static String H5003 = baseStr + "/h5/basestation_list.html?statisType=2";
    // 基站列表 statisType=3
    public static String H5004 = baseStr + "/h5/basestation_list.html?statisType=3";
    // 首页-工作安排
    public static String H5006 = baseStr + "/h5/work_assignment.html";
    // 首页-我的审核（全部）
    public static String H5007 = baseStr + "/h5/myauditall_list.html";
    // 首页-审核通过详情
    public static String H5008 = baseStr + "/h5/auditpass_info.html";
    // 电池列表 type=1 statisType=1
    public static String H5009 = baseStr + "/h5/batterylist.html?type=1&statisType=1";
    // 电池列表 type=1 statisType=2
    public static String H5010 = baseStr + "/h5/batterylist.html?type=1&statisType=2";
    // 电池列表 type=1 statisType=3
    public static String H5011 = baseStr + "/h5/batterylist.html?type=1&statisType=3";
    // 电池列表 type=1 statisType=4
    public static String H5012 = baseStr + "/h5/batterylist.html?type=1&statisType=4";
    // 电池列表 type=2
    public static String H5013 = baseStr + "/h5/batterylist.html?type=2";
    // 我的-运营商
    public static String H5014 = baseStr + "/h5/operator_list.html";
    // 我的-服务网络
    public static String H5015 = baseStr + "/h5/servicenetwork_list.html";
    // 用户信息
    public static String H5016 = baseStr + "/h5/user.html";
    // 版本信息
    public static String H5017 = baseStr + "/h5/version.html";
    // 修改密码
    public static String H5018 = baseStr + "/h5/updatepwd.html";
    // 查看消息
    public static String H5019 = baseStr + "/h5/message.html";
    // 我的工作-我的工单全部列表
    public static String H5020 = baseStr + "/h5/myworkall_list.html";
    // 我的工作-未完成工单列表
    public static String H5036 = baseStr + "/h5/myworknocomplete_list_wh.html?status=2";
    // 我的工作-已完成工单列表
    public static String H5038 = baseStr + "/h5/myworkcomplete_list_wh.html?status=1";
    // 我的工作-所有工单列表
    public static String H5041 = baseStr + "/h5/myworkall_list_wh.html?status=0&role=1";
    // 我的工作-未完成工单列表
    public static String H5021 = baseStr + "/h5/myworknocomplete_list.html?status=2&role=2";
    // 我的工作-已完成工单列表
    public static String H5022 = baseStr + "/h5/myworkcomplete_list.html?status=1&role=2";
    // 首页-工作安排
    public static String H5023 = baseStr + "/h5/work_assignment.html";
    // 我的-服务网络
    public static String H5024 = baseStr + "/h5/servicenetwork_list.html";
    // 我的工作-所有工单列表
    public static String H5039 = baseStr + "/h5/myworkall_list.html?status=0&role=2";
    // 新建基站
    public static String h5025 = baseStr + "/h5/newbasestation_info.html?";
    // 维护基站
    public static String h5026 = baseStr + "/h5/maintainbasestation_info.html?";
    // 单电池上电
    public static String h5027 = baseStr + "/h5/singleonbattery_info.html?";
    // 单电池下电
    public static String h5028 = baseStr + "/h5/singledownbattery_info.html?";
    // 更换电池
    public static String h5029 = baseStr + "/h5/changebattery_info.html?";
    // 新建基站
    public static String h5030 = baseStr + "/h5/newbasestation_info2.html?";
    // 维护基站
    public static String h5031 = baseStr + "/h5/maintainbasestation_info2.html?";
    // 单电池上电
    public static String h5032 = baseStr + "/h5/singleonbattery_info2.html?";
    // 单电池下电
    public static String h5033 = baseStr + "/h5/singledownbattery_info2.html?";
    // 更换电池
    public static String h5034 = baseStr + "/h5/changebattery_info2.html?";
    // 系统管理--我的审核(待审核列表)
    public static String h5035 = baseStr + "/h5/myauditing_list_xt.html";
    // 系统管理--我的审核(已审核列表)
    public static String h5037 = baseStr + "/h5/myaudited_list_xt.html";
    // 系统管理--我的工作（我的工单全部列表）
    public static String h5042 = baseStr + "/h5/myworkall_list_xt.html?status=0&role=3";
}
