package pay.bill;

import android.util.Log;

/**
 * Response codes of the billing service (version 3).
 */
public class BillResponse {
    public static final int OK = 0;
    private static final String[] DESCRIPTIONS = {
            "成功", "用户取消", "网络连接断开", "不支持所请求的 Billing 版本", "商品不可购买",
            "参数无效或应用未正确签名", "操作出错", "已拥有该商品", "未拥有该商品"};

    /**
     * Answers whether code is OK, and logs what failed under the name of the step.
     */
    public static boolean isOk(int code, String step) {
        if (code == OK) {
            return true;
        }
        String description = code > 0 && code < DESCRIPTIONS.length ? DESCRIPTIONS[code] : "未知错误";
        Log.e("BillResponse", step + " 失败: " + code + " " + description);
        return false;
    }
}
