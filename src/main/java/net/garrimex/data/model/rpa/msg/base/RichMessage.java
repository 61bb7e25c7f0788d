/*
 * Turns a JSON chat message into display text plus an ordered list of typed slices: text, image,
 * video, form, attachment and link. setMessageList clears earlier slices and the text builder,
 * then getRefreshedContent joins the message text with its attachment URLs. It splits the result
 * with a URL regex, and updateSliceIndex classifies each piece with getSliceType. Each piece is
 * appended to the rebuilt text and recorded as a Slice whose offsets point into that rebuilt text.
 * The quote and link getters later read those slices instead of the raw message.
 */
package net.garrimex.data.model.rpa.msg.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.common.CommonConfig;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.factory.MessageFactory;
import net.garrimex.data.model.rpa.msg.bot.FormUrl;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.URLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichMessage extends Message {
    /**
     * Shared across calls and holds the rebuilt text, so it must be emptied before each parse, as
     * setMessageList does.
     */
    private final StringBuilder newContentBuilder = new StringBuilder();
    private final List<Slice> messageSlices = new ArrayList<>();
    /**
     * Keyed by the full attachment URL with its filename and fileSize query; the value holds the
     * encoded file name and the formatted size.
     */
    private final Map<String, String[]> attachmentInfo = new HashMap<>();

    private String getRefreshedContent(String message) { // 其中会处理 MessageSlice
        String fullContent = getFullMessageContent(message); // 得到完整的消息内容
        int lastEndPos = 0;
        int sliceEndIndex = 0;
        // Alternatives, tried in order and case-insensitive: a URL up to the whitespace before
        // another "http"; a URL ending in a media extension with an optional query; a URL up to
        // whitespace or a quote; a bare "http" or "https" word; or any scheme followed by
        // non-space text.
        Pattern pattern = Pattern.compile("(?i)(https?://\\S*?((?=\\s+http)|\\.(png|jpg|jpeg|gif|mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?)|https?://((?![\\s\"]).)*|\\bhttps?|[\\w+]+://\\S+)");
        Matcher matcher = pattern.matcher(fullContent);
        while (matcher.find()) {
            if (lastEndPos < matcher.start()) { // 处理 text, 切片对象, 新的字符串
                String content = fullContent.substring(lastEndPos, matcher.start());
                sliceEndIndex = updateSliceIndex(content, newContentBuilder, sliceEndIndex);
            }
            String match = matcher.group();
            sliceEndIndex = updateSliceIndex(match, newContentBuilder, sliceEndIndex);
            lastEndPos = matcher.end();
        }
        // Trailing text after the last match, or the whole string when nothing matched.
        if (lastEndPos < fullContent.length()) { // 处理文本切片
            String content = fullContent.substring(lastEndPos);
            updateSliceIndex(content, newContentBuilder, sliceEndIndex);
        }
        return newContentBuilder.toString();
    }

    /**
     * Builds the peeled message text, a newline, then one attachment URL per line, and trims the
     * whole so a message with no text starts directly with its first URL.
     */
    private String getFullMessageContent(String message) {
        StringBuilder sb = new StringBuilder();
        JSONObject contentObj = MessageFactory.getContentObject(JsonHelper.getJsonObject(message));
        JSONArray attachmentArray = JsonHelper.getJsonArray(contentObj, "attachments");
        for (int i = 0; i < attachmentArray.length(); i++) {
            JSONObject attachmentObject = JsonHelper.getJsonObject(attachmentArray, i);
            String url = JsonHelper.optString(attachmentObject, "url");
            String filename = URLUtils.encode(JsonHelper.optString(attachmentObject, "filename"));
            String type = JsonHelper.optString(attachmentObject, "type");
            int filesize = attachmentObject.optInt("size", 0);
            // 图片和视频以外的附件, 在链接后追加文件名与大小
            if (!String.format("%s,%s", CommonConfig.AttachmentType.IMAGE, CommonConfig.AttachmentType.VIDEO).contains(type)) {
                // An example is "u" with file "a b" of 2048 bytes, which becomes
                // "u?filename=a+b&fileSize=2048", depending on how URLUtils.encode escapes it.
                // That suffix is what makes getSliceType report ATTACHMENT.
                url = String.format("%s?filename=%s&fileSize=%s", url, filename, filesize);
                setAttachmentInfo(url, filename, filesize);
            }
            sb.append(url).append("\n");
        }
        String contentRemovedJsonContent = MessageFactory.getPeeledContent(message);
        return String.format("%s\n%s", contentRemovedJsonContent, sb).trim();
    }


    /**
     * Appends one piece to the builder, records its slice, and returns the advanced offset.
     * Offsets count rebuilt characters, so they drift from the source text wherever a form URL is
     * replaced by its title.
     */
    private int updateSliceIndex(String str, StringBuilder newContentBuilder, int endIndex) {
        int sliceType = getSliceType(str);
        switch (sliceType) {
            case Slice.ATTACHMENT: { // 附件 上传/接收
                newContentBuilder.append(str);
                Slice slice = Slice.getAttachmentSlice(endIndex, endIndex + str.length(), str);
                // The map lookup succeeds only if the regex match equals the stored URL exactly.
                // Otherwise null is passed and the slice keeps no file name or size.
                slice.setAttachmentInfo(attachmentInfo.get(str));
                messageSlices.add(slice);
                endIndex += str.length();
                break;
            }
            case Slice.FORM: { // 表单卡片 formUrlTitle
                // A form URL shows only its formUrlTitle value, so the slice spans the title's
                // length rather than the URL's.
                String formTitle = URLUtils.getQueryParam(str, "formUrlTitle");
                newContentBuilder.append(formTitle);
                Slice formSlice = Slice.getFormSlice(endIndex, endIndex + formTitle.length(), str);
                formSlice.setFormTitle(formTitle);
                messageSlices.add(formSlice);
                endIndex += formTitle.length();
                break;
            }
            case Slice.TEXT: // 文本
            case Slice.IMAGE: // 图片
            case Slice.VIDEO: // 视频
            case Slice.LINK: { // 链接
                newContentBuilder.append(str);
                messageSlices.add(Slice.get(endIndex, endIndex + str.length(), str, sliceType));
                endIndex += str.length();
                break;
            }
        }
        return endIndex;
    }


    /**
     * Each test uses matches(), so the whole piece must fit. The order settles overlaps: a URL
     * ending in ".png" is an IMAGE before it can be a LINK, and FORM is tested before ATTACHMENT.
     * A piece that fits none of the patterns is TEXT.
     */
    private int getSliceType(String content) { // 需求: 得到内容的格式/类型(该方法只用来判断单个内容的类型)
        if (Pattern.compile("(?i)(http:|https:)(//)((?!\").)*?\\.(png|jpg|jpeg|gif)(?:\\?[^\\s\"']*)?").matcher(content).matches()) {
            return Slice.IMAGE;
        }
        if (Pattern.compile("(?i)(http:|https:)(//)((?!\").)*?\\.(mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?").matcher(content).matches()) {
            return Slice.VIDEO;
        }
        if (Pattern.compile("(http|https):\\/\\/[^\\s\"']*(?:\\?[^\\s\"']*)?&formUrlTitle=(.+)").matcher(content).matches()) {
            return Slice.FORM;
        }
        if (Pattern.compile("(http|https):\\/\\/[^\\s\"']*(?:\\?[^\\s\"']*)?filename=(.+)&fileSize=(.+)").matcher(content).matches()) {
            return Slice.ATTACHMENT;
        }
        if (Pattern.compile("(?i)(https?://\\S*?((?=\\s+http)|\\.(png|jpg|jpeg|gif|mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?)|https?://((?![\\s\"]).)*|\\bhttps?|[\\w+]+://\\S+)").matcher(content).matches()) {
            return Slice.LINK;
        }
        return Slice.TEXT;
    }


    public List<Slice> getMessageSlices() {
        return messageSlices;
    }

    public void setAttachmentInfo(String url, String fileName, long fileSize) {
        attachmentInfo.put(url, new String[]{fileName, FileUtil.getFormattedSize(fileSize)});
    }

    /**
     * Must run before the slice getters are meaningful. It resets the slices and builder, then
     * stores the rebuilt text as this message's content.
     */
    public void setMessageList(String message) {
        messageSlices.clear();
        newContentBuilder.setLength(0);
        this.content = getRefreshedContent(message);
    }

    @Override
    public String getQuotedContent() {
        // Joins trimmed slice descriptions with no separator. Attachments add nothing and media
        // add a bracketed label, so "hi" plus an image gives "hi[" + the image label + "]".
        if (!ListUtil.isListEmpty(messageSlices)) { // 用户消息(表单、附件/上传)
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < messageSlices.size(); i++) {
                Slice messageSlice = messageSlices.get(i);
                sb.append(messageSlice.getDescription().trim());
            }
            return sb.toString().trim();
        }
        return super.getQuotedContent();
    }

    @Override
    public String getLinkContent() {
        // A link body is returned only when the whole message is one FORM or LINK slice. Anything
        // else yields an empty string.
        if (null != messageSlices && messageSlices.size() == 1) {
            Slice messageSlice = messageSlices.get(0);
            if (messageSlice.getType() == Slice.FORM || messageSlice.getType() == Slice.LINK) {
                return messageSlice.getContent();
            }
        }
        return "";
    }

    /**
     * One classified piece of a rich message. start is inclusive and end exclusive within the
     * rebuilt content, and the int constants double as slice types and switch labels.
     */
    public static class Slice {
        public static final int TEXT = 1;
        public static final int IMAGE = 2;
        public static final int VIDEO = 3;
        public static final int FORM = 4;
        public static final int ATTACHMENT = 5;
        public static final int LINK = 6;

        private final int start;
        private final int end;
        private final String content;
        private int type; // 类型 => 文本、图片、视频、附件、表单、链接
        private String fileName;
        private String fileSize;
        private String formTitle;

        private Slice(int start, int end, String content, int type) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.type = type;
        }

        public static Slice get(int start, int end, String content, int type) {
            return new Slice(start, end, content, type);
        }

        /**
         * The stored content is the FormUrl-formatted URL, not the raw one, so getLinkContent
         * returns the formatted form URL.
         */
        public static Slice getFormSlice(int start, int end, String content) {
            return Slice.get(start, end, FormUrl.getFormattedFormUrl(content), Slice.FORM);
        }

        public static Slice getAttachmentSlice(int start, int end, String content) {
            return Slice.get(start, end, content, Slice.ATTACHMENT);
        }

        public void setFormTitle(String formTitle) {
            this.formTitle = formTitle;
        }

        /**
         * Expects a two-element array of name then size, as setAttachmentInfo in the outer class
         * builds it. A null array is ignored.
         */
        public void setAttachmentInfo(String[] attachmentInfo) {
            if (attachmentInfo != null) {
                this.fileName = attachmentInfo[0];
                this.fileSize = attachmentInfo[1];
            }
        }

        public String getFileName() {
            // The file name was URL-encoded when the attachment URL was built, so it is decoded on
            // read.
            return URLUtils.decode(fileName);
        }

        public String getFileSize() {
            return fileSize;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Gives the short text used when the message is quoted. For a form it is the title, which
         * stays null unless setFormTitle was called.
         */
        public String getDescription() {
            switch (type) {
                case Slice.ATTACHMENT: // 任意类型文件
                    return "";
                case Slice.IMAGE: // 图片类
                    return String.format("[%s]", ResResolver.getString("image"));
                case Slice.VIDEO: // 视频类
                    return String.format("[%s]", ResResolver.getString("video"));
                case Slice.TEXT:
                case Slice.LINK: // 链接
                    return content;
                case Slice.FORM: // 表单
                    return formTitle;
                default:
                    break;
            }
            return "";
        }

    }

}
