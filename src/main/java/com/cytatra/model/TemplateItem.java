/*
 * Carries one template's metadata and label JSON between the server or file loaders and the
 * template screens. The key is what other code matches templates by: setUrl derives it from the
 * last segment of the URL, while file-based items get it through setKey. getFileName falls back
 * from the URL to the path.
 */
package com.cytatra.model;

/**
 * One template of the template screen: a system or cloud template described by the server
 * (its path is the template URL), or a label file saved on this device (its path is the file).
 * The content is the label JSON, once it is loaded.
 */
public class TemplateItem {
    /**
     * Values for the type field; setType accepts any int.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_USER = 1;

    private String url;
    private String path;
    private String name;
    private int width;
    private int height;
    private String imageBase64;
    private int type;
    private String content;
    private String key;
    private boolean selected;
    private boolean modified;

    /**
     * The URL is stored before the key is derived, so getFileName sees it. This replaces any key
     * set earlier, and a later setKey replaces it again. Example: a URL ending in "/t/label7.json"
     * gives the key "label7.json".
     */
    public void setUrl(String url) {
        this.url = url;
        this.key = getFileName();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The preview picture, base64 encoded.
     */
    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The key given; setUrl gives the file name: a server template is known by its file name, which
     * is also where its downloaded content is kept (AppConfig.TEMPLATE_URL + file name).
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * The last segment of the template URL (or of the path when there is no URL); null when
     * there is neither.
     */
    public String getFileName() {
        // The URL wins when both are set.
        String source = url != null ? url : path;
        if (source == null) {
            return null;
        }
        // With no '/', lastIndexOf gives -1 and the whole string is returned; a trailing '/'
        // yields an empty name.
        return source.substring(source.lastIndexOf('/') + 1);
    }
}
