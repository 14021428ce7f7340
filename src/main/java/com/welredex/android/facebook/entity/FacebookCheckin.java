package com.welredex.android.facebook.entity;

import java.util.List;

/**
 * This class represents a FacebookCheckin entity
 * 
 * @field mCheckinId
 *             The unique checkin identifier
 * @field mAuthorUid
 *             Id of the author
 * @field mPageId
 *             The page ID that the check-in is made at. If the page associated
 *             with the check-in is selected as a friend tag, this value will be
 *             populated in the list of tagged users
 * @field mTargetId
 *             The ID of the place that was checked into as it appears in the
 *             Graph API
 * @field mTargetHref
 *             The URL for the place that was checked into
 * @field mCoords
 *             Additional metadata about the location where a place was
 *             checked-into, if available
 * @field mTaggedUids
 *             An array of tagged users, if any
 * @field mTimestamp
 *             The timestamp when the checkin was made
 * @field mMessage
 *             An optional message to include with the place that the user
 *             checked into
 * @field mTargetType
 *             The type of the place that the user checked into
 * */ 
public class FacebookCheckin {
	/**
	 * All fields start null except mTimestamp, which starts at 0. A checkin whose timestamp was
	 * never set cannot be told apart from one set to 0.
	 */
	private String mCheckinId;
	private String mAuthorUid;
	private String mPageId;
	private String mTargetId;
	private String mTargetHref;
	private FacebookCoords mCoords;
	/**
	 * Uids are kept as strings, unlike the Long ids used in FacebookAttachment and FacebookPost,
	 * so matching them against those lists needs a conversion.
	 */
	private List<String> mTaggedUids;
	private long mTimestamp;
	private String mMessage;
	private String mTargetType;
	
	public String getCheckinId() { return mCheckinId; }
	public String getAuthorUid() { return mAuthorUid; }
	public String getPageId() { return mPageId; }
	public String getTargetId() { return mTargetId; }
	public String getTargetHref() { return mTargetHref; }
	public FacebookCoords getCoords() { return mCoords; }
	public List<String> getTaggedUids() { return mTaggedUids; }
	public long getTimestamp() { return mTimestamp; }
	public String getMessage() { return mMessage; }
	public String getTargetType() { return mTargetType; }
	
	public void setCheckinId(String checkinId) { mCheckinId = checkinId; }
	public void setAuthorUid(String authorUid) { mAuthorUid = authorUid; }
	public void setPageId(String pageId) { mPageId = pageId; }
	public void setTargetId(String targetId) { mTargetId = targetId; }
	public void setTargetHref(String targetHref) { mTargetHref = targetHref; }
	public void setCoords(FacebookCoords coords) { mCoords = coords; }
	public void setTaggedUids(List<String> taggedUids) { mTaggedUids = taggedUids; }
	public void setTimestamp(long timestamp) { mTimestamp = timestamp; }
	public void setMessage(String message) { mMessage = message; } 
	public void setTargetType(String targetType) { mTargetType = targetType; }
}
