package dradalio.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import dradalio.mobile.util.LogUtil;
import dradalio.mobile.util.SpUtil;
import dradalio.mobile.util.TextUtil;
import dradalio.mobile.main.LoginActivity;
import dradalio.mobile.main.R;
import dradalio.mobile.main.WebViewActivity;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.main.common.RsaBase64Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * 同步数据服务服务
 * 
 */
public class DateService {

    private String logTag = "MobileDateService";

    /** 服务器连接的前端部分，如http://xx.xx.xx.xx/dradalio */
    public static String baseUrl = "";

    /** 地址是否在本服务器上（主机名相同） */
    public static boolean isServerUrl(String url) {
        String serverHost = Uri.parse(baseUrl).getHost();
        return serverHost != null && serverHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /** 当前活动的HTTP连接 */
    public static HttpURLConnection activeConnection = null;

    /** 当前活动的数据流 */
    public static InputStream activeStream = null;

    /**
     * 用户登录
     * 
     * @param baseurl
     *            服务器连接的URL
     * @param username
     *            用户名
     * @param password
     *            密码
     * @param appid
     *            应用标识
     * @param devicetype
     *            设备类型
     * @param subtable
     *            要读取的子表数据
     * @param mContext
     *            context
     * @return 解析的MAP
     */
    public HashMap<String, Object> login(String baseurl, String username, String password, final String appid,
            final String devicetype, final Hashtable subtable, Context mContext) throws Throwable {
        HashMap<String, Object> encryptInfo = this.fetchEncryptInfo(baseUrl
                + mContext.getString(R.string.url_getencryptinfo));
        String encryptType = "";
        String rangeType = "";
        String exponent = "";
        String modulus = "";
        // 判断map中是否包含了密钥交换算法
        if (encryptInfo.containsKey("mobileencryttype")) {
            encryptType = encryptInfo.get("mobileencryttype").toString();
        }
        // 判断map中是否包含了加密的内容范围
        if (encryptInfo.containsKey("encrytrange")) {
            rangeType = encryptInfo.get("encrytrange").toString();
        }
        // 判断map中是否包含了公钥指数
        if (encryptInfo.containsKey("rsa_publickeyexponent")) {
            exponent = encryptInfo.get("rsa_publickeyexponent").toString();
        }
        // 判断map中是否包含了公钥模数
        if (encryptInfo.containsKey("rsa_publickeymodulus")) {
            modulus = encryptInfo.get("rsa_publickeymodulus").toString();
        }
        if (!"".equals(encryptType) && encryptType.toLowerCase().equals("rsa")) {
            password = RsaBase64Util.rsaEncryptBase64(modulus, exponent, password);
            if (!"".equals(rangeType) && rangeType.equals("2")) {
                username = RsaBase64Util.rsaEncryptBase64(modulus, exponent, username);
            }
        }
        baseurl = baseurl.replace(" ", "%20");
        HashMap<String, Object> map = new HashMap<String, Object>();
        URL url = new URL(baseurl);
        StringBuilder s = new StringBuilder();
        s.append("<root>");
        s.append("<userName>");
        s.append(URLEncoder.encode(username));
        s.append("</userName>");
        s.append("<passWord>");
        s.append(URLEncoder.encode(password));
        s.append("</passWord>");
        s.append("<appid>");
        s.append(URLEncoder.encode(appid));
        s.append("</appid>");
        s.append("<devicetype>");
        s.append(URLEncoder.encode(devicetype));
        s.append("</devicetype>");
        s.append("</root>");
        // 传递参数内容
        byte[] data = s.toString().getBytes();
        installDefaultSsl();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", data.length + "");
        if (encryptInfo.containsKey("session_value")) {
            conn.setRequestProperty("Cookie", encryptInfo.get("session_value").toString());
        }
        conn.setDoOutput(true);
        OutputStream outStream = conn.getOutputStream();
        outStream.write(data);
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            map = parseLoginResponse(inputStream, mContext);
            if (encryptInfo.containsKey("session_value")) {
                LZApplication.loginSessionID = encryptInfo.get("session_value").toString();
            }
        }
        conn.disconnect();
        return map;
    }

    /**
     * 获取加密密钥交换算法信息
     * 
     * @param url
     *            服务器连接的URL
     * @return Map 包含了密钥交换算法信息
     */
    public HashMap<String, Object> fetchEncryptInfo(final String url) throws Throwable {
        HashMap<String, Object> map = new HashMap<String, Object>();
        URL newUrl = new URL(url);
        installDefaultSsl();
        HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        InputStream inputStream = conn.getInputStream();
        if (inputStream != null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            Element root = doc.getDocumentElement();
            String encryptType = root.getAttribute("mobileencryttype");
            String encryptRange = root.getAttribute("encrytrange");
            String exponent = root.getAttribute("rsa_publickeyexponent");
            String modulus = root.getAttribute("rsa_publickeymodulus");
            map.put("mobileencryttype", encryptType);
            map.put("encrytrange", encryptRange);
            map.put("rsa_publickeyexponent", exponent);
            map.put("rsa_publickeymodulus", modulus);
            map.put("session_value", conn.getHeaderField("Set-Cookie"));
            inputStream.close();
        }
        conn.disconnect();
        return map;
    }

    /**
     * 判断登录状态
     */
    public boolean checkLoginStatus(final String url) {
        boolean isLoggedIn = false;
        try {
            URL newUrl = new URL(url);
            installDefaultSsl();
            HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cookie", LZApplication.loginSessionID);
            InputStream inputStream = conn.getInputStream();
            String loginState = "";
            String userId = "";
            if (inputStream != null) {
                byte data[] = readAllBytes(inputStream);
                String response = new String(data, "UTF-8");
                JSONObject jsonObj = new JSONObject(response);
                loginState = jsonObj.getString("IsLogin");
                jsonObj.getString("LoginID");
                userId = jsonObj.getString("USER_ID");
            }
            if (loginState.toLowerCase().equals("ok") && userId.equals(LZApplication.getInstance().getSpUtil().getUserId())) {
                isLoggedIn = true;
            }
        } catch (Exception e) {
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    /**
     * 获取状态代码
     * 
     * @param url
     *            服务器连接的URL
     * @return 服务器响应的内容（状态代码）
     */
    public int fetchStatusCode(final String url) throws Throwable {
        int status = 1;
        String posturl = url.replace(" ", "%20");
        URL newUrl = new URL(posturl);
        installDefaultSsl();
        HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        InputStream inputStream = conn.getInputStream();
        String response = "";
        if (inputStream != null) {
            byte data[] = readAllBytes(inputStream);
            response = new String(data, "UTF-8");
            if (response.equals("") || response.equals("1")) {
                status = 1;
            } else if (response.equals("2")) {
                status = 2;
            } else if (response.equals("3")) {
                status = 3;
            } else if (response.equals("4")) {
                status = 4;
            }
        }
        return status;
    }

    /**
     * 向服务器提交设备配置信息
     * 
     * @param url
     *            服务器连接的URL
     * @return 服务器响应的内容
     */
    public String submitDeviceInfo(final String url, final String userid, final String appid, final String deviceid,
            final String deviceidstatus, final String loginid, final String logindisplay, final String mode,
            final String devicetype, final Hashtable subtable) throws Throwable {
        String posturl = url.replace(" ", "%20");
        String response = "";
        URL newUrl = new URL(posturl);
        String imei = ((TelephonyManager) LZApplication.getInstance().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        StringBuilder s = new StringBuilder();
        s.append("<root>");
        s.append("<userid>");
        s.append(URLEncoder.encode(userid));
        s.append("</userid>");
        s.append("<appid>");
        s.append(URLEncoder.encode(appid));
        s.append("</appid>");
        s.append("<deviceid>");
        s.append(URLEncoder.encode(deviceid));
        s.append("</deviceid>");
        s.append("<deviceidstatus>");
        s.append(URLEncoder.encode(deviceidstatus));
        s.append("</deviceidstatus>");
        s.append("<loginid>");
        s.append(URLEncoder.encode(loginid));
        s.append("</loginid>");
        s.append("<logindisplay>");
        s.append(URLEncoder.encode(logindisplay));
        s.append("</logindisplay>");
        s.append("<devicetype>");
        s.append(URLEncoder.encode(devicetype));
        s.append("</devicetype>");
        s.append("<mode>");
        s.append(URLEncoder.encode(mode));
        s.append("</mode>");
        s.append("<imei>");
        s.append(imei == null ? "" : URLEncoder.encode(imei));
        s.append("</imei>");
        s.append("<bundleid>");
        s.append(URLEncoder.encode(LZApplication.getInstance().getApplicationContext()
                .getString(R.string.app_identifier)));
        s.append("</bundleid>");
        s.append("</root>");
        byte[] data = s.toString().getBytes();
        installDefaultSsl();
        HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", data.length + "");
        conn.setDoOutput(true);
        OutputStream outStream = conn.getOutputStream();
        outStream.write(data);
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            byte datas[] = readAllBytes(inputStream);
            response = new String(datas, "UTF-8");
        }
        conn.disconnect();
        return response;
    }

    /**
     * 向服务器提交设备标识状态
     * 
     * @param userId
     *            用户登录id
     * @param loginId
     *            用户登录名称
     */
    public void reportDeviceId(final String userId, final String loginId, final String deviceIdStatus,
            Context mContext) {
        try {
            StringBuffer url = new StringBuffer(baseUrl);
            url.append(LZApplication.getInstance().getApplicationContext()
                    .getString(R.string.url_service));
            url.append("?handlertype=date_operatedeviceid&");
            url.append("deviceidstatus=" + deviceIdStatus + "&");
            url.append("userid=" + userId + "&");
            url.append("loginid=" + loginId);
            URL newUrl = new URL(url.toString());
            installDefaultSsl();
            HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.getInputStream().close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据类型获取最新数据
     * 
     * @param url
     *            服务器连接的URL
     * @param type
     *            类型（2、更新，3、菜单）
     * @return 返回更新信息的hashmap
     */
    public HashMap<String, Object> fetchByType(final String url, final int type) throws Throwable {
        String posturl = url.replace(" ", "%20");
        HashMap<String, Object> map = new HashMap<String, Object>();
        URL newUrl = new URL(posturl);
        installDefaultSsl();
        HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("GET");
        InputStream inputStream;
        try {
            inputStream = conn.getInputStream();
        } catch (Exception e) {
            return map;
        }
        switch (type) {
            case 2:
                map = parseUpdateXml(inputStream);
                break;
            case 3:
                map = parseMenuXml(inputStream);
                break;
        }
        conn.disconnect();
        return map;
    }

    /**
     * 同步未读消息数
     * 
     * @param context
     *            当前上下文
     * @return 获取到的未读消息数量
     */
    public int getUndoCount(Context context) {
        int undoCount = 0;
        try {
            if (TextUtils.isEmpty(LoginActivity.LoginUser.getLoginId())) {
                SharedPreferences registInfo = context.getSharedPreferences("custom_regist_info",
                        Context.MODE_PRIVATE);
                registInfo.getString(LZApplication.SP_QRCODE_LOGINID, "");
            }

            StringBuilder sbuilder = new StringBuilder();
            sbuilder.append(baseUrl);
            sbuilder.append(LZApplication.getInstance().getApplicationContext()
                    .getString(R.string.url_service));
            sbuilder.append("?handlertype=date_undocount&");
            sbuilder.append("userid=" + LoginActivity.LoginUser.getUserId());

            URL newUrl = new URL(sbuilder.toString());
            installDefaultSsl();
            HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                byte[] datas = readAllBytes(inputStream);
                String content = new String(datas, "UTF-8");
                undoCount = Integer.parseInt(content);
            }
            conn.disconnect();
        } catch (Throwable e) {
            Log.e(logTag, e.getMessage());
        }
        return undoCount;
    }

    /**
     * 获取并解析JSON菜单数据
     * 
     * @param url
     *            服务器连接的URL
     * @return 菜单列表
     */
    public HashMap<String, Object> fetchJson(final String url) throws Throwable {
        HashMap<String, Object> map = new HashMap<String, Object>();
        URL newUrl = new URL(url);
        installDefaultSsl();
        HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        InputStream inputStream = conn.getInputStream();
        if (inputStream != null) {
            map = parseJsonMenus(inputStream);
        }
        return map;
    }

    /**
     * 提交本地菜单时间并同步菜单数据，会先断开上一次的同步连接
     */
    public HashMap<String, Object> syncMenus(final String baseurl, final String pushMode) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            URL url = new URL(baseurl);
            if (activeConnection != null) {
                activeConnection.disconnect();
                activeStream = null;
            }
            installDefaultSsl();
            activeConnection = (HttpURLConnection) url.openConnection();
            activeConnection.setConnectTimeout(2000);
            activeConnection.setReadTimeout(2000);
            activeConnection.setRequestMethod("POST");
            StringBuilder s = new StringBuilder();
            SpUtil spUtil = LZApplication.getInstance().getSpUtil();
            if (!TextUtils.isEmpty(spUtil.getNotifyTimes())) {
                Map keyValueMap = TextUtil.parseKeyValues(spUtil.getNotifyTimes());
                StringBuilder menuItems = new StringBuilder();
                for (Object keyObj : keyValueMap.keySet()) {
                    String key = (String) keyObj;
                    String value = keyValueMap.get(key).toString();
                    menuItems.append("<menu id=\"").append(key).append("\" datetime=\"").append(value).append("\"></menu>");
                }
                s.append("<root>").append(menuItems).append("</root>");
            }

            // 传递参数内容
            byte[] data = s.toString().getBytes();
            activeConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            activeConnection.setRequestProperty("Content-Length", data.length + "");
            activeConnection.setDoOutput(true);
            OutputStream outStream = activeConnection.getOutputStream();
            outStream.write(data);
            if (activeConnection.getResponseCode() == 200) {
                activeStream = activeConnection.getInputStream();
                map = parseJsonMenus(activeStream);
            }
        } catch (Exception ex) {
        }
        return map;
    }

    /**
     * 用户退出
     * 
     * @param context
     *            当前上下文
     */
    public void logout(Context context) {
        try {
            if (TextUtils.isEmpty(LoginActivity.LoginUser.getLoginId())) {
                SharedPreferences registInfo = context.getSharedPreferences("custom_regist_info",
                        Context.MODE_PRIVATE);
                registInfo.getString(LZApplication.SP_QRCODE_LOGINID, "");
            }
            StringBuilder sbuilder = new StringBuilder();
            sbuilder.append(baseUrl);
            sbuilder.append(LZApplication.getInstance().getApplicationContext()
                    .getString(R.string.url_service));
            sbuilder.append("?handlertype=date_loginout");
            URL newUrl = new URL(sbuilder.toString());
            installDefaultSsl();
            HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (!LZApplication.loginSessionID.isEmpty()) {
                conn.setRequestProperty("Cookie", LZApplication.loginSessionID);
            }
            if (conn.getResponseCode() == 200) {
                conn.getInputStream();
            }
            conn.disconnect();
        } catch (Throwable e) {
            Log.e(logTag, e.getMessage());
        }
    }

    /**
     * 解析登录返回的JSON
     */
    private HashMap<String, Object> parseLoginResponse(final InputStream inputStream, Context context) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        byte data[] = readAllBytes(inputStream);
        String response = new String(data, "UTF-8");
        JSONObject jsonObj = new JSONObject(response);
        map.put("IsLogin", jsonObj.getString("IsLogin"));
        map.put("LoginID", jsonObj.getString("LoginID"));
        map.put("USER_ID", jsonObj.getString("USER_ID"));
        if (jsonObj.has("ServerVersion")) {
            int serverversion = Integer.parseInt(jsonObj.getString("ServerVersion"));
            if (serverversion >= 4080175) {
                SharedPreferences softParamPreferences = context.getSharedPreferences("custom_soft_parameter",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = softParamPreferences.edit();
                editor.putString("soft_theme_default", "Mobile_default");
                editor.commit();
            } else {
                SharedPreferences softParamPreferences = context.getSharedPreferences("custom_soft_parameter",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = softParamPreferences.edit();
                editor.putString("soft_theme_default", "");
                editor.commit();
            }
        }
        boolean useQrCode = jsonObj.has("IsUseQrCode") && "true".equals(jsonObj.getString("IsUseQrCode"));
        SpUtil spUtil = LZApplication.getInstance().getSpUtil();
        spUtil.setUseQrCode(useQrCode);
        boolean closeClientPush = jsonObj.has("IsCloseClientPush")
                && "true".equals(jsonObj.getString("IsCloseClientPush"));
        spUtil.setCloseClientPush(closeClientPush);
        return map;
    }

    /**
     * 解析升级xml
     */
    private HashMap<String, Object> parseUpdateXml(final InputStream inputStream) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(inputStream);
        Element root = doc.getDocumentElement();
        NodeList childNodes = root.getChildNodes();
        for (int j = 0; j < childNodes.getLength(); j++) {
            Node childNode = childNodes.item(j);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element) childNode;
                if ("version".equals(childElement.getNodeName())) {
                    map.put("version", childElement.getFirstChild().getNodeValue());
                } else if ("name".equals(childElement.getNodeName())) {
                    map.put("name", childElement.getFirstChild().getNodeValue());
                } else if ("url".equals(childElement.getNodeName())) {
                    map.put("url", childElement.getFirstChild().getNodeValue());
                } else if ("newfunction".equals(childElement.getNodeName())) {
                    map.put("newfunction", childElement.getFirstChild().getNodeValue());
                }
            }
        }
        return map;
    }

    /**
     * 解析菜单xml
     */
    private HashMap<String, Object> parseMenuXml(final InputStream inputStream) throws Exception {
        HashMap<String, Object> map = null;
        HashMap<String, Object> row = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int event = parser.getEventType();
        int i = 1;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    map = new HashMap<String, Object>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("Menu".equals(parser.getName())) {
                        String menuid = parser.getAttributeValue(0);
                        row = new HashMap<String, Object>();
                        row.put("ID", menuid);
                    }
                    if ("Name".equals(parser.getName())) {
                        row.put("Name", parser.nextText());
                    }
                    if ("Url".equals(parser.getName())) {
                        row.put("Url", parser.nextText());
                    }
                    if ("TabTitle".equals(parser.getName())) {
                        row.put("TabTitle", parser.nextText());
                    }
                    if ("TabIcon".equals(parser.getName())) {
                        row.put("TabIcon", parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("Menu".equals(parser.getName())) {
                        map.put((i++) + "", row);
                    }
                    break;
            }
            event = parser.next();
        }
        return map;
    }

    /**
     * 解析JSON 主应用菜单
     */
    private HashMap<String, Object> parseJsonMenus(final InputStream inputStream) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        byte data[] = readAllBytes(inputStream);
        String response = new String(data, "UTF-8");
        JSONObject jsonObj = new JSONObject(response);
        Iterator<String> iterater = jsonObj.keys();
        while (iterater.hasNext()) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            String key = iterater.next();
            JSONObject menuValObj = jsonObj.getJSONObject(key);
            if (key.endsWith("Other")) {
                row.put("LogoVersion", menuValObj.getString("logoVersion"));
                row.put("LogoUrl", menuValObj.getString("logoUrl"));
            } else {
                row.put("Title", key);
                row.put("ID", menuValObj.getString("id"));
                row.put("MenuName", menuValObj.getString("menuname"));
                row.put("MenuIndex", menuValObj.getString("menuindex"));
                row.put("MenuId", menuValObj.getString("menuid"));
                row.put("Count", menuValObj.getString("count"));
                row.put("Content", menuValObj.getString("content"));
                if (!menuValObj.isNull("date")) {
                    row.put("Date", menuValObj.getString("date"));
                }
            }
            map.put(key, row);
        }
        return map;
    }

    /**
     * 读取数据流中的所有字节
     * 
     * @param inputStream
     *            数据流
     * @return 读取后的字符数组
     */
    public byte[] readAllBytes(final InputStream inputStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) > 0) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inputStream.close();
        return outStream.toByteArray();
    }

    /**
     * 为HTTPS连接设置默认的SSL套接字工厂（使用系统的证书校验和主机名验证）
     */
    private void installDefaultSsl() throws Exception {
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    /** 以下是文件上传相关函数 */
    /**
     * 从站点服务器获取文件上传路径信息
     * 
     * @param folderType
     *            文件夹类型
     * @param folder
     *            文件夹
     */
    public void requestUploadPath(final Context context, final String folderType, final String folder) {
        try {
            String url = baseUrl;
            SpUtil spUtil = LZApplication.getInstance().getSpUtil();
            String misServer = spUtil.getMisServer();
            if (!misServer.equals("")) {
                url = misServer;
            }
            StringBuffer strBuffer = new StringBuffer(url);
            strBuffer.append(LZApplication.getInstance().getApplicationContext()
                    .getString(R.string.url_service));
            strBuffer.append("?handlertype="
                    + LZApplication.getInstance().getApplicationContext()
                            .getString(R.string.upload_file_get_path));
            this.postFolderInfo(context, strBuffer.toString(), folderType, folder);
            LogUtil.log(logTag, strBuffer.toString());
        } catch (Throwable e) {
            LogUtil.log(logTag, "获取上传信息错误。");
            e.printStackTrace();
        }
    }

    /**
     * 将文件夹信息post到服务器，并解析返回的上传路径
     * 
     * @param url
     *            服务器地址
     * @param folderType
     *            文件夹类型
     * @param folder
     *            文件夹
     * @throws Throwable
     */
    private void postFolderInfo(final Context context, final String url, final String folderType, final String folder) throws Throwable {
        String posturl = url.replace(" ", "%20");
        URL newUrl = new URL(posturl);
        StringBuilder b = new StringBuilder();
        b.append("<root>");
        b.append("<foldertype>");
        b.append(URLEncoder.encode(folderType));
        b.append("</foldertype>");
        b.append("<folder>");
        b.append(URLEncoder.encode(folder));
        b.append("</folder>");
        b.append("</root>");
        String sParams = b.toString();
        byte[] data = sParams.getBytes();
        installDefaultSsl();
        HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", data.length + "");
        conn.setDoOutput(true);
        OutputStream outStream = conn.getOutputStream();
        outStream.write(data);
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            byte datas[] = readAllBytes(inputStream);
            String content = new String(datas, "UTF-8");
            this.parseUploadPath(context, content);
            LogUtil.log(logTag, "结果为：" + content);
        }
        conn.disconnect();
    }

    /**
     * 解析返回的上传路径信息并保存
     * 
     * @param uploadPathJson
     *            服务器返回的JSON
     */
    private void parseUploadPath(Context context, String uploadPathJson) {
        try {
            JSONObject jsonobject = new JSONObject(uploadPathJson);
            SpUtil spUtil = LZApplication.getInstance().getSpUtil();
            if (!TextUtils.isEmpty(jsonobject.getString("uploadprotocol"))
                    && !TextUtils.isEmpty(jsonobject.getString("uploadserver"))) {
                spUtil.setOfflineProtocol(jsonobject.getString("uploadprotocol"));
                spUtil.setServerPort(jsonobject.getString("uploadport"));
                spUtil.setUploadServer(jsonobject.getString("uploadserver"));
                spUtil.setUploadPath(jsonobject.getString("uploadtemppath"));
                LogUtil.log(logTag, "解析上传路径成功");
            } else {
                Toast.makeText(context, "未配置文件服务器，无法上传！", Toast.LENGTH_SHORT).show();
                WebViewActivity.mCurrentUploadingFileId = "NoFileUpload";
                WebViewActivity.uploadDialog.dismiss();
            }
        } catch (JSONException e) {
            LogUtil.log(logTag,
                    "解析上传路径失败" + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    /**
     * 上次成功后保存文件相关信息到服务器
     * 
     * @param filename
     *            文件名
     * @param fileextendname
     *            文件拓展名
     * @param filephicialname
     *            文件原始名
     * @param filelength
     *            文件长度
     * @param nodeid
     *            节点标识
     * @return 成功相应字符串
     * @throws Throwable
     */
    public String saveFileInfo(final String filename, final String fileextendname, final String filephicialname,
            final String filelength, final String nodeid) throws Throwable {
        String url = baseUrl;
        SpUtil spUtil = LZApplication.getInstance().getSpUtil();
        String misServer = spUtil.getMisServer();
        if (!misServer.equals("")) {
            url = misServer;
        }
        StringBuffer strBuffer = new StringBuffer(url);
        strBuffer.append(LZApplication.getInstance().getApplicationContext()
                .getString(R.string.url_service));
        strBuffer.append("?handlertype="
                + LZApplication
                        .getInstance()
                        .getApplicationContext()
                        .getString(R.string.upload_file_success_save_file_info));
        return this.postFileInfo(strBuffer.toString(), filename, fileextendname, filephicialname, filelength, nodeid);
    }

    /**
     * 将文件相关信息post到服务器
     * 
     * @param url
     *            服务器地址
     * @param filename
     *            文件名
     * @param fileextendname
     *            文件拓展名
     * @param filephicialname
     *            文件原始名
     * @param filelength
     *            文件长度
     * @param nodeid
     *            节点标识
     * @return 成功相应字符串
     * @throws Throwable
     */
    private String postFileInfo(final String url, final String filename, final String fileextendname,
            final String filephicialname, final String filelength, final String nodeid) throws Throwable {
        String posturl = url.replace(" ", "%20");
        URL newUrl = new URL(posturl);
        StringBuilder b = new StringBuilder();
        b.append("<root>");
        b.append("<filename>");
        b.append(URLEncoder.encode(filename));
        b.append("</filename>");
        b.append("<fileextendname>");
        b.append(URLEncoder.encode(fileextendname));
        b.append("</fileextendname>");
        b.append("<filephicialname>");
        b.append(URLEncoder.encode(filephicialname));
        b.append("</filephicialname>");
        b.append("<filelength>");
        b.append(URLEncoder.encode(filelength));
        b.append("</filelength>");
        b.append("<nodeid>");
        b.append(URLEncoder.encode(nodeid));
        b.append("</nodeid>");
        b.append("</root>");
        String sParams = b.toString();
        String response = null;
        byte[] data = sParams.getBytes();
        installDefaultSsl();
        HttpURLConnection conn = (HttpURLConnection) newUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", data.length + "");
        conn.setDoOutput(true);
        OutputStream outStream = conn.getOutputStream();
        outStream.write(data);
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            byte datas[] = readAllBytes(inputStream);
            response = new String(datas, "UTF-8");
            LogUtil.log(logTag, "结果为：" + response);
        } else {
            conn.disconnect();
            response = null;
        }
        return response;
    }
}
