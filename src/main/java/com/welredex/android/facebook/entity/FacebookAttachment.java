package com.welredex.android.facebook.entity;

import java.util.List;

/**
 * This class represents a FacebookAttachment entity
 * 
 * @field mMedia
 *            A set of media item meta data for media shared in the attachment
 * @field mName
 *            The name of the attachment that appeared in the 'black bar' in
 *            distributions.
 * @field mHref
 *            The link to the URL for the attachment
 * @field mCaption
 *            The text placed directly under the attachment name in
 *            distributions.
 * @field mDescription
 *            The text used to describe the attachment
 * @field mProperties
 *            An optional list of properties to include under the description
 * @field mIcon
 *            The icon for the item being attached, if available
 * @field mFbObjectType
 *            The type of a facebook object
 * @field mFbObjectId
 *            The ID for the Facebook Object, if applicable. In the case of a checkin, the place ID is available in this field
 * @field mFbCheckin
 *            A facebook checkin field     
 * @field mStickerId
 *            The id of the sticker included in a comment. Only appears in comment
 *            attachment arrays.
 * @field mTaggedIds
 *            A list of profiles that were tagged in a post            
 * */ 
public class FacebookAttachment {
	/**
	 * There is no constructor, so every field starts null; check each before use. Lists are stored
	 * as the caller's own list objects, not copies, and getters hand back those same objects.
	 */
	private List<FacebookMedia> mMedia;
	private String mName;
	private String mHref;
	private String mCaption;
	private String mDescription;
	private List<FacebookProperty> mProperties;
	private String mIcon;
	private String mFbObjectType;
	private String mFbObjectId;
	private FacebookCheckin mFbCheckin;
	private String mStickerId;
	/**
	 * Tagged ids are Long here, while FacebookCheckin keeps tagged uids as String, so comparing
	 * the two needs a conversion.
	 */
	private List<Long> mTaggedIds;
	
	public List<FacebookMedia> getMedia(){ return mMedia; }
	public String getName() { return mName; }
	public String getHref() { return mHref; }
	public String getCaption() { return mCaption; }
	public String getDescription() { return mDescription; }
	public List<FacebookProperty> getProperties() { return mProperties; }
	public String getIcon() { return mIcon; }
	public String getFbObjectType() { return mFbObjectType; }
	public String getFbObjectId() { return mFbObjectId; }
	public FacebookCheckin getFbCheckin() { return mFbCheckin; }
	public String getStickerId() { return mStickerId; }
	public List<Long> getTaggedIds() { return mTaggedIds; }
	
	public void setMedia(List<FacebookMedia> media){ mMedia = media; }
	public void setName(String name) { mName = name; }
	public void setHref(String href) { mHref = href; }
	public void setCaption(String caption) { mCaption = caption; }
	public void setDescription(String description) { mDescription = description; }
	public void setProperties(List<FacebookProperty> properties) { mProperties = properties; }
	public void setIcon(String icon) { mIcon = icon; }
	public void setFbObjectType(String fbObjectType) { mFbObjectType = fbObjectType; }
	public void setFbObjectId(String fbObjectId) { mFbObjectId = fbObjectId; }
	public void setFbCheckin(FacebookCheckin fbCheckin) { mFbCheckin = fbCheckin; }
	public void setStickerId(String stickerId) { mStickerId = stickerId; }
	public void setTaggedIds(List<Long> taggedIds) { mTaggedIds = taggedIds; }
	
	/**
	 * Non-static inner class: each instance holds a reference to an enclosing FacebookAttachment
	 * and must be created through one, e.g. attachment.new FacebookProperty(). Any code that
	 * instantiates it must supply that outer instance.
	 */
	public class FacebookProperty
	{
		private String mName;
		private String mText;
		private String mHref;
		
		public String getName() { return mName; }
		public String getText() { return mText; }
		public String getHref() { return mHref; }
		
		public void setName(String name) { mName = name; }
		public void setText(String text) { mText = text; }
		public void setHref(String href) { mHref = href; }
	}
}
