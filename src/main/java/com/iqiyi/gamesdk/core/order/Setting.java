/*
 * Plain bean for one setting entry on top of BaseEntity: an enabled flag, title, subtitle, url and
 * a visible flag, each read and written through its own accessor pair, with both flags false and
 * the strings null until set.
 */
package com.iqiyi.gamesdk.core.order;

import com.iqiyi.gamesdk.entity.BaseEntity;

public class Setting extends BaseEntity {
    private boolean enabled;
    private String title;
    private String subtitle;
    private String url;
    private boolean visible;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
