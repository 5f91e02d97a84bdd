package com.talrinor.launch.utils;

/**
 * Backend addresses: each value is the host followed by the path named in its own comment.
 * OSS_ENDPOINT alone is not such a URL: it is the endpoint of the OSS service that holds the photos.
 */
public class UrlUtils {
    public static boolean ISFLASH = true;
    /**
     * 登录 login/login
     */
    public static String LOGIN_URL = "https://api.app-backend.example/login/login";
    /**
     * 注册 login/register
     */
    public static String RESIGTER_URL = "https://api.app-backend.example/login/register";
    /**
     * 发送验证码 login/send
     */
    public static String SENDCODE_URL = "https://api.app-backend.example/login/send";
    /**
     * 检验验证码 login/yanz
     */
    public static String VERCODE_URL = "https://api.app-backend.example/login/yanz";
    /**
     * 判断手机号是否注册 login/phonecf
     */
    public static String ISREPSAT_URL = "https://api.app-backend.example/login/phonecf";
    /**
     * 修改密码 login/alterpass
     */
    public static String CHANGEPASSWORD_URL = "https://api.app-backend.example/login/alterpass";
    /**
     * 找回密码 login/resetpass
     */
    public static String RESETPASSWORD_URL = "https://api.app-backend.example/login/resetpass";
    /**
     * 编辑 login/alterdatum
     */
    public static String CHANGEINFO_URL = "https://api.app-backend.example/login/alterdatum";
    /**
     * alter-nickname
     */
    public static String CHANGEINFONickname_URL = "https://api.app-backend.example/login/alter-nickname";
    /**
     * 更新 activity/update
     */
    public static String CHANGACTIVE_URL = "https://api.app-backend.example/activity/update";
    /**
     * 发表活动 activity/send-activity
     */
    public static String PUBLISHACTIVE_URL = "https://api.app-backend.example/activity/send-activity";
    /**
     * 删除活动 activity/delete
     */
    public static String DELETEACTIVE_URL = "https://api.app-backend.example/activity/delete";
    /**
     * 过期活动 activity/expired
     */
    public static String OVEACTIVE_URL = "https://api.app-backend.example/activity/expired";
    /**
     * 未过期活动 activity/not-expired
     */
    public static String UNOVEACTIVE_URL = "https://api.app-backend.example/activity/not-expired";
    /**
     * 活动信息 activity/select
     */
    public static String ACTIVEDELI_URL = "https://api.app-backend.example/activity/select";
    /**
     * 同步联系人 contact/contact
     */
    public static String SYNCONTACT_URL = "https://api.app-backend.example/contact/contact";
    /**
     * 改变活动状态 activity/change
     */
    public static String CHANGESTATUS_URL = "https://api.app-backend.example/activity/change";//activity/change
    /**
     * 改变活动隐藏状态 activity/hide
     */
    public static String HIDE_URL = "https://api.app-backend.example/activity/hide";
    /**
     * 图片所在 OSS 的 endpoint
     */
    public static String OSS_ENDPOINT = "oss-cn-qingdao.aliyuncs.com";
}
