package net.garrimex.data.logic.cs.rpa.helper;

import net.garrimex.data.model.rpa.msg.BotMessage;

import org.json.JSONObject;

/**
 * 反馈状态的纯逻辑。
 *
 * <p>读取 {@code showFeedback} / {@code feedback} 字段并做边界校验，静态方法不持有 UI 引用。
 */
public final class BotTextEvaluate {

    private BotTextEvaluate() {
    }

    /**
     * 服务端 {@code showFeedback} 是否为"显示"。
     *
     * <ul>
     *   <li>JSON null / 缺失 / 类型异常 → false（视为不显示）</li>
     *   <li>Boolean 直接返回</li>
     *   <li>Number → 0 为 false，非 0 为 true</li>
     *   <li>String → "true"（忽略大小写）或 "1" 为 true</li>
     * </ul>
     */
    public static boolean isShowFeedback(JSONObject json) {
        if (json == null || !json.has("showFeedback") || json.isNull("showFeedback")) {
            return false;
        }
        Object v = json.opt("showFeedback");
        if (v instanceof Boolean) return (Boolean) v;
        // intValue truncates, so 0.5 reads as false, and a long of 4294967296 wraps to 0 and also
        // reads as false.
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        if (v instanceof String) {
            String s = (String) v;
            // Only exact "1" counts; " 1", "yes" or "2" read as false.
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        return false;
    }

    /**
     * 校验用户反馈值，超出允许范围（0/1/2）回退为 0。
     */
    public static int sanitize(int feedback) {
        switch (feedback) {
            case 0:
            case 1:
            case 2:
                return feedback;
            default:
                return 0;
        }
    }

    /**
     * 解析 JSON 中的反馈状态（已 sanitize）。
     */
    public static Resolved resolve(JSONObject json) {
        // When feedback is hidden, any stored feedback value is ignored and reported as 0.
        if (!isShowFeedback(json)) return new Resolved(false, 0);
        // A missing feedback reads as 0, and an out-of-range value such as 3 is reduced to 0.
        return new Resolved(true, sanitize(json.optInt("feedback")));
    }

    /**
     * 评价 UI 是否可渲染（不依赖 View）。
     *
     * @param showFeedback        服务端下发的"显示反馈"开关
     * @param userFeedback        当前反馈值（0/1/2，会经 sanitize 校验）
     * @param isFromPullHistory   是否为历史拉取（true 时仅在已评价时显示）
     */
    public static boolean shouldRender(boolean showFeedback, int userFeedback, boolean isFromPullHistory) {
        if (!showFeedback) return false;
        // 非历史拉取的消息始终显示
        if (!isFromPullHistory) return true;
        // 历史拉取：反馈值为 1 或 2 才显示
        return sanitize(userFeedback) == 1 || sanitize(userFeedback) == 2;
    }

    /**
     * 评价 UI 是否可渲染（{@link BotMessage} 入参的便捷重载）。
     *
     * <p>语义：
     * <ul>
     *   <li>message 为 null → 不显示</li>
     *   <li>showFeedback 关闭 → 不显示</li>
     *   <li>非历史拉取的消息 → 始终显示</li>
     *   <li>历史拉取消息（{@code isFromPullHistory()} = true）→ 仅在用户已评价（feedback=1/2）时显示</li>
     * </ul>
     */
    public static boolean shouldRender(BotMessage msg) {
        if (msg == null) return false;
        return shouldRender(msg.isShowFeedback(), msg.getUserFeedback(), msg.isFromPullHistory());
    }

    /**
     * 将反馈字段（存在且非 null 时）从源 JSON 复制到目标 JSON。
     */
    public static void copyIfPresent(JSONObject src, JSONObject ext) {
        if (src == null || ext == null) return;
        copyKeyIfPresent(src, ext, "showFeedback");
        copyKeyIfPresent(src, ext, "feedback");
    }

    private static void copyKeyIfPresent(JSONObject src, JSONObject ext, String key) {
        // Absent or JSON-null keys are skipped, so a value already in ext is kept rather than
        // overwritten with null.
        if (!src.has(key) || src.isNull(key)) return;
        try {
            // A value put rejects is dropped silently, leaving ext unchanged for this key.
            ext.put(key, src.opt(key));
        } catch (Exception ignored) {
        }
    }

    /**
     * 拼装不含 FAQ 详情的评价请求扩展字段，{@code pointMessageId} 取消息时间戳（消息为 null 时为 0）。
     */
    public static JSONObject requestDataWithoutFaq(BotMessage botMessage) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("mainId", -1);
            ext.put("contentId", -1);
            ext.put("isClickDetail", false);
            // The timestamp is sent as a string, and a null message yields "0".
            ext.put("pointMessageId", String.valueOf(botMessage != null ? botMessage.getTimestamp() : 0L));
            ext.put("metadata", new JSONObject());
        } catch (Exception ignored) {
        }
        return ext;
    }

    /**
     * 解析后的反馈状态（不可变）。
     */
    public static final class Resolved {
        public final boolean showFeedback;
        public final int userFeedback;

        public Resolved(boolean showFeedback, int userFeedback) {
            this.showFeedback = showFeedback;
            this.userFeedback = userFeedback;
        }
    }
}
