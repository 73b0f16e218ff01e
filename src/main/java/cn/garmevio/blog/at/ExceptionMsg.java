/*
 * Keeps the last network error message and the last parser error message in static fields;
 * clearAllErrMsg resets both to empty.
 */
package cn.garmevio.blog.at;

public class ExceptionMsg
{
    private static String netErrMsg = "";
    private static String parserErrMsg = "";

    public static String getNetErrMsg()
    {
        return netErrMsg;
    }

    public static String getParserErrMsg()
    {
        return parserErrMsg;
    }
    public static void clearAllErrMsg()
    {
        netErrMsg = "";
        parserErrMsg = "";
    }

    public static void setNetErrMsg(String errMsg)
    {
        // A null message is ignored and the previous text is kept. Otherwise known exception names
        // map to fixed user messages, and anything else is stored as given.
        if (errMsg != null)
        {
            if (errMsg.indexOf("SocketTimeoutException") != -1)
            {
                netErrMsg = "TimeOUT(网络超时)";
            } else if (errMsg.indexOf("UnknownHostException") != -1)
            {
                netErrMsg = "不能连接到服务器";
            } else if (errMsg.indexOf("Received authentication") != -1)
            {
                netErrMsg = "尚未绑定或绑定失效";
            } else
            {
                netErrMsg = errMsg;
            }
        }
    }

    public static void setParserMsg(String errMsg)
    {
        // Blank or null text is ignored too, so an earlier parser error survives.
        if (errMsg == null || errMsg.trim().length() <= 0)
            return;
        parserErrMsg = errMsg;
    }
}
