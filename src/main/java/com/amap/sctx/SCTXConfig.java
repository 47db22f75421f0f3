/*
 * Maps the numeric codes passed to the onError callbacks onto Chinese message texts through a
 * single switch in getErrorDetail. The class holds only that static lookup, and its private
 * constructor keeps it from being instantiated.
 */
package com.amap.sctx;

import com.amap.sctx.core.SctxException;

/**
 * Texts of the error and status codes the library reports through onError.
 */
public final class SCTXConfig {

    /**
     * Private, so the class is used only through its static method.
     */
    private SCTXConfig() {
    }

    /**
     * The text of a code; "未知错误" for a code the library does not raise.
     * The text of 1001 ends with "[": the caller appends the engine's code and "]".
     */
    public static String getErrorDetail(int errorCode) {
        // The codes group by thousands. 0 and 10000 mean success. The 1000s cover position upload,
        // route calculation and changes to pickup, destination or way points. 2001 and 2003 cover
        // order lookup, the 3000s cover route choice and restore, the 4000s cover GPS, and 5001
        // covers the mode switch. The connection, protocol and unknown cases use constants from
        // SctxException.
        switch (errorCode) {
            // 0 and 10000 fall through to the same success text.
            case 0:
            case 10000:
                return "成功";
            case 1000:
                return "司机位置上传失败";
            case 1001:
                // For engine code 7, a caller would build "算路失败 [错误码：7]".
                return "算路失败 [错误码：";
            case 1002:
                return "进入降级模式，使用本地规划的路线";
            case 1003:
                return "退出降级模式";
            case 1004:
                return "乘客修改了途经点";
            case 1005:
                return "乘客修改了目的地";
            case 1006:
                return "修改目的地成功";
            case 1007:
                return "修改目的地失败";
            case 1008:
                return "修改途经点成功";
            case 1009:
                return "修改途经点失败";
            case 1011:
                return "乘客修改了上车点";
            case 1012:
                return "修改上车点成功";
            case 1013:
                return "修改上车点失败";
            case 1014:
                return "司机修改了上车点";
            case 1015:
                return "司机修改了目的地";
            case 1016:
                return "司机修改了途经点";
            case SctxException.CODE_CONNECTION:
                return "http或socket连接失败";
            case SctxException.CODE_PROTOCOL:
                return "协议解析错误";
            // Gets the same text as the default branch, so the text alone cannot tell this code
            // apart from an unlisted one.
            case SctxException.CODE_UNKNOWN:
                return "未知错误";
            case 2001:
                return "订单不存在或暂无轨迹数据";
            case 2003:
                return "订单状态不匹配，已移除路线";
            case 3002:
                return "行前查询备选路线失败";
            case 3003:
                return "选择的路线已发送给司机端";
            case 3004:
                return "选择的路线发送给司机端失败";
            case 3005:
                return "路线还原成功";
            case 3006:
                return "路线还原失败";
            case 3007:
                return "选择路线成功";
            case 3008:
                return "选择路线失败";
            case 3009:
                return "司机偏航，已重新规划路线";
            case 3010:
                return "有途经点，无法行程前选路";
            case 3011:
                return "刷新路线过于频繁，请6秒后再试";
            case 3012:
                return "目的地有变更，无法行程前选路";
            case 3013:
                return "还原行中服务端推送路线成功";
            case 3014:
                return "还原行中服务端推送路线失败";
            case 3015:
                return "有途经点，无法还原路线";
            case 3016:
                return "目的地有变更，无法还原路线";
            case 4001:
                return "司机端GPS信号弱";
            case 4002:
                return "司机端GPS信号恢复";
            case 5001:
                return "当前不允许切换到导航模式";
            // Any other code, negative ones included, ends here rather than throwing.
            default:
                return "未知错误";
        }
    }
}
