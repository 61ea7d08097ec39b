/*
 * A plain holder for the contents of an exit dialog or a paid-game dialog. Each setter stores one
 * string, and the matching getter returns it unchanged. Nothing is checked or converted, so a
 * field that was never set reads as null.
 */
package com.mimelin.sdk.data;

/**
 * Exit dialog and paid-game dialog contents from the position API.
 */
public class ExitInfo {

	private String gameId;
	private String title;
	private String content;
	private String confirmText;
	private String cancelText;
	private String confirmUrl;
	private String cancelUrl;
	private String picUrl;
	private String actionParam;
	private String actionType;
	private String picActionParam;
	private String picActionType;
	private String imageUrl;
	private String detailUrl;

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setConfirmText(String confirmText) {
		this.confirmText = confirmText;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public void setConfirmUrl(String confirmUrl) {
		this.confirmUrl = confirmUrl;
	}

	public void setCancelUrl(String cancelUrl) {
		this.cancelUrl = cancelUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	/** The exit dialog's action button: the confirm text of the position. */
	public String getButtonText() {
		// This returns the value that setConfirmText stored. The class has no separate field for
		// the button text, so changing the confirm text also changes the button label.
		return confirmText;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getActionParam() {
		return actionParam;
	}

	public String getActionType() {
		return actionType;
	}

	public String getPicActionParam() {
		return picActionParam;
	}

	public String getPicActionType() {
		return picActionType;
	}

	/**
	 * The image and detail URLs are the only pair that can both be set and read back here. The
	 * picture and action getters above have no setter in this class.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
}
