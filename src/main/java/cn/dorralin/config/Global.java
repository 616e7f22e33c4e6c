package cn.dorralin.config;

/**
 * 全局变量类
 * 用来记录版本号和更新包的信息
 */
public class Global {

    //当前版本号
    public static int localVersion = 1;
    //服务器的最新版本号
    public static int serverVersion = 1;
    //app更新包的保存路径
    public static String downloadDir = "Download";
    //app更新包的下载地址
    public static String downloadUrl = "";
    //app有新版本的提示
    public static String info = "发现新版本,建议立即更新使用.";


}
