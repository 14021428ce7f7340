/*
 * Builds and sends requests to the Facebook Graph API and FQL through the active SDK session, and
 * pulls display data out of already-parsed FacebookPost objects. The request methods assemble a
 * path or query and wrap it in a Request with the caller's callback. They dispatch it with
 * Request.executeBatchAsync, so they return before any response and the result reaches the
 * callback. Most FQL methods send a multiquery whose named sub-queries use the same names as the
 * ATTR_FQL_RESULT_* constants, so results can be looked up by those constants. The remaining
 * static helpers hold no state; they read a post's attachment media to pick image, video and link
 * URLs and to shape the message text.
 */
package com.welredex.android.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.welredex.android.facebook.entity.FacebookPost;
import com.welredex.android.utility.Logcat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Every member is static, so the class is used without instances.
 */
public class FacebookManager  {
	
	/**
	 * Page size for comment reads; executeReadComments uses it both as the LIMIT and as the
	 * multiplier for the OFFSET.
	 */
	public static final int PER_PAGE=20;
	/**
	 * Each value equals a key written literally into the query strings below, so a constant and
	 * its query key must change together.
	 */
	public static final String ATTR_FQL_RESULT_QSTREAM="qstream";
	public static final String ATTR_FQL_RESULT_QUSER_INFO="quser_info";
	public static final String ATTR_FQL_RESULT_QUSER_PROFILE_IMAGE="quser_image";
	public static final String ATTR_FQL_RESULT_QUSER_PROFILE_PHOTO_IMAGE="quser_photo";
	
	/**
	 * Keys of the three comment sub-queries built in executeReadComments.
	 */
	public static final String ATTR_FQL_RESULT_COMMENTS="qcomments";
	public static final String ATTR_FQL_RESULT_COMMENTS_USERS="qcomments_user_info";
	public static final String ATTR_FQL_RESULT_COMMENTS_PROFILE_IMAGE="qcomments_image";

	
	/**
	 * Key of the single sub-query sent by executeGetPhotos and executeGetAlbumPhotos.
	 */
	public static final String ATTR_FQL_RESULT_PHOTOS="qphotos";
	
	/**
	 * Fetches the newest 40 stream entries and, in the same round trip, the names of their actors
	 * and targets and 200x200 profile pictures of the actors; the user queries read #qstream,
	 * which an FQL multiquery resolves to the first query's result.
	 */
	public static void executeRefreshDataFull(Request.Callback callback) 
	{
		StringBuilder jsonArray = new StringBuilder();
		jsonArray.append("{");
		jsonArray.append("'qstream':\"SELECT message,updated_time,actor_id,app_data,post_id,like_info,comment_info,attachment,target_id,type FROM stream WHERE filter_key = 'others' AND (type='46' OR type='308' OR type='247' OR type='80' OR type='56' OR type='128') ORDER BY updated_time DESC LIMIT 40 \",");
		jsonArray.append("'quser_info':\"SELECT  id,name FROM profile WHERE id IN (SELECT actor_id,target_id FROM #qstream)\",");
		jsonArray.append("'quser_image':\"SELECT id,url,real_width,real_height FROM profile_pic WHERE id IN (SELECT actor_id FROM #qstream) AND width=200 AND height=200 \"");
		jsonArray.append("}");
		
		String jsonString=jsonArray.toString();
		Logcat.i("TahTah",jsonString);
		
		Bundle params = new Bundle();
		params.putString("q", jsonString);
		
		Session session = Session.getActiveSession();
		Request request = new Request(session,"/fql",params,HttpMethod.GET,callback);
		Request.executeBatchAsync(request);
	}
	
	/**
	 * Loads the next page of the stream with the same three queries as executeRefreshDataFull,
	 * except that qstream only returns entries with updated_time strictly before nextTimeStamp.
	 * Passing the oldest updated_time already shown continues the newest-first list; entries
	 * sharing exactly that timestamp are excluded by the strict comparison.
	 */
	public static void executeFeedRequestNext(long nextTimeStamp, Request.Callback callback) 
	{
		String query = "";
		query += "SELECT message,updated_time,actor_id,app_data,post_id,like_info,comment_info,attachment,target_id,type FROM stream WHERE filter_key = 'others' AND (type='46' OR type='308' OR type='247' OR type='80' OR type='56' OR type='128') AND updated_time < '"+ nextTimeStamp + "' ORDER BY updated_time DESC LIMIT 40";
		
		StringBuilder jsonArray = new StringBuilder();
		jsonArray.append("{");
		jsonArray.append("'qstream':\""+query+" \",");
		jsonArray.append("'quser_info':\"SELECT  id,name FROM profile WHERE id IN (SELECT actor_id,target_id FROM #qstream)\",");
		jsonArray.append("'quser_image':\"SELECT id,url,real_width,real_height FROM profile_pic WHERE id IN (SELECT actor_id FROM #qstream) AND width=200 AND height=200 \"");
		jsonArray.append("}");
		
		String jsonString=jsonArray.toString();
		Logcat.i("TahTah",jsonString);
		
		Bundle params = new Bundle();
		params.putString("q", jsonString);
		
		Session session = Session.getActiveSession();
		Request request = new Request(session,"/fql",params,HttpMethod.GET,callback);
		Request.executeBatchAsync(request);
	}
	
	
	/**
	 * Runs one plain FQL query rather than a multiquery, for the id, name and pic_big of a single
	 * profile; the id is concatenated into the WHERE clause as a number.
	 */
	public static void loadUserProfile(long ProfileId,Request.Callback callback) 
	{
		
		String jsonString="SELECT id,name,pic_big FROM profile WHERE id = "+ProfileId;
		
		Bundle params = new Bundle();
		params.putString("q", jsonString);
		
		Session session = Session.getActiveSession();
		Request request = new Request(session,"/fql",params,HttpMethod.GET,callback);
		Request.executeBatchAsync(request);
	}
	
		  
	/**
	 * Likes the object with the given id by a POST to its likes edge with no parameters;
	 * unlikePost sends DELETE to the same path.
	 */
	public static void likePost(String id, Request.Callback callback) {		    
		    Request request = new Request(
		        Session.getActiveSession(), 
		        id+"/likes", 
		        null, 
		        HttpMethod.POST, 
		        callback
		    );
		     Request.executeBatchAsync(request);		
	}
	
	
	public static void unlikePost(String id, Request.Callback callback) {		    
	    Request request = new Request(
	        Session.getActiveSession(), 
	        id+"/likes", 
	        null, 
	        HttpMethod.DELETE, 
	        callback
	    );
	     Request.executeBatchAsync(request);		
}
	
	
		/**
		 * Publishes message as a new entry on the session user's own feed.
		 */
		public static void post(String message,
			Request.Callback callback)
			{
				Bundle params = new Bundle();
			    params.putString("message", message);
			    
			    Request request= new Request(
		        Session.getActiveSession(), 
		        "me/feed" , 
		        params, 
		        HttpMethod.POST, 
		        callback
		    );
			    Request.executeBatchAsync(request);
			}
	
	
		/**
		 * Adds a comment with the given text to the object id through its comments edge.
		 */
		public static void commentPost(String message,String id,
				Request.Callback callback)
				{
					Bundle params = new Bundle();
				    params.putString("message", message);
				    
				    Request request= new Request(
			        Session.getActiveSession(), 
			        id+"/comments" , 
			        params, 
			        HttpMethod.POST, 
			        callback
			    );
				    Request.executeBatchAsync(request);
				}
		
		
		/**
		 * Posts to the session user's own feed (me/feed), not to a comments edge, sending both
		 * message and link as parameters.
		 */
		public static void commentPostLink(String message,String link,
				Request.Callback callback)
				{
					Bundle params = new Bundle();
				    params.putString("message", message);
				    params.putString("link", link);
				   
				    Request request= new Request(
			        Session.getActiveSession(), 
			        "me/feed" , 
			        params, 
			        HttpMethod.POST, 
			        callback
			    );
				    Request.executeBatchAsync(request);
				}
		
		

	/**
	 * Reads one page of a post's comments, newest first, with each commenter's name and 200x200
	 * picture. Pages start at 0: pageId 2 gives limit 20 offset 40, that is comments 41 to 60. It
	 * returns the dispatched Request, which is already running.
	 */
	public static Request executeReadComments(int pageId,String postId,
			Request.Callback callback)
			{
				StringBuilder jsonArrayComments = new StringBuilder();
				jsonArrayComments.append("'qcomments':\"SELECT id,text,time,fromid FROM comment WHERE post_id='"+postId+"'  ORDER BY time DESC limit "+PER_PAGE+" offset "+PER_PAGE*pageId+"\",");
				jsonArrayComments.append("'qcomments_user_info':\"SELECT  id,name FROM profile WHERE id IN (SELECT fromid FROM #qcomments)\",");
				// The picture query reads ids from qcomments_user_info rather than from qcomments,
				// so it depends on the named query before it.
				jsonArrayComments.append("'qcomments_image':\"SELECT id,url,real_width,real_height FROM profile_pic WHERE id IN (SELECT id FROM #qcomments_user_info) AND width=200 AND height=200 \"");
				
			
				// The braces are added here, so the builder above holds only the three
				// comma-separated entries.
				String jsonString="{"+jsonArrayComments.toString()+"}";
				Logcat.i("TahTah",jsonString);
				
				Bundle params = new Bundle();
				params.putString("q", jsonString);
				
				Session session = Session.getActiveSession();
				Request request = new Request(session,"/fql",params,HttpMethod.GET,callback);
				Request.executeBatchAsync(request);
				return request;
			}
	
	
	/**
	 * Fetches src_big, pid and images for the photos whose pid is in the list, as one multiquery
	 * under qphotos. A null list sends nothing and the callback is never called. For ["a","b","c"]
	 * the query ends with pid IN ('a','b','c') LIMIT 23, the limit being 20 plus the number of
	 * ids.
	 */
	public static void executeGetPhotos(List<String> photosPid,
			Request.Callback callback)
	{
		if(photosPid!=null)
		{
			StringBuilder finalString = new StringBuilder();
			finalString.append("{");
			finalString.append("'qphotos':\"SELECT src_big,pid,images FROM photo WHERE pid IN (");
			// With several ids, each id but the last gets a trailing comma and the last one closes
			// the parenthesis.
			if(photosPid.size()>1)
			{
			   for(int i=0;i<photosPid.size()-1;i++)
				   finalString.append("'"+photosPid.get(i)+"',");
			   int lastId=photosPid.size()-1;
			   if(photosPid.size()>lastId)
				   finalString.append("'"+photosPid.get(lastId)+"')");
			} else if(photosPid.size()==1)
			{
				finalString.append("'"+photosPid.get(0)+"')");
			} else
			{
				// With no ids the list closes as IN () and the query's closing quote is appended
				// here, because the LIMIT append that otherwise carries that quote is skipped for
				// an empty list.
				finalString.append(")\"");
			}
			// The closing double quote of the qphotos string is part of this append.
			if(photosPid.size()>0)
		      finalString.append(" LIMIT "+(20+photosPid.size())+" \"");
			finalString.append("}");
			
			String jsonString=finalString.toString();
		
			Logcat.i("TahTah",jsonString);
		
			Bundle params = new Bundle();
			params.putString("q", jsonString);
			
			Session session = Session.getActiveSession();
			Request request = new Request(session,"/fql",params,HttpMethod.GET,callback);
			Request.executeBatchAsync(request);
		}
	}
	
	
/**
 * Same query shape as executeGetPhotos, but photos are matched by object_id instead of pid.
 */
public static void executeGetAlbumPhotos(List<String> photosPid,
			Request.Callback callback)
	{
		if(photosPid!=null)
		{
			
			StringBuilder finalString = new StringBuilder();
			finalString.append("{");
			finalString.append("'qphotos':\"SELECT src_big,pid,images FROM photo WHERE object_id IN (");
			if(photosPid.size()>1)
			{
			   for(int i=0;i<photosPid.size()-1;i++)
				   finalString.append("'"+photosPid.get(i)+"',");
			   int lastId=photosPid.size()-1;
			   if(photosPid.size()>lastId)
				   finalString.append("'"+photosPid.get(lastId)+"')");
			} else if(photosPid.size()==1)
			{
				finalString.append("'"+photosPid.get(0)+"')");
			} else
			{
				finalString.append(")\"");
			}
			if(photosPid.size()>0)
		      finalString.append(" LIMIT "+(20+photosPid.size())+" \"");
			finalString.append("}");
			
			String jsonString=finalString.toString();
		
			Logcat.i("TahTah",jsonString);
		
			Bundle params = new Bundle();
			params.putString("q", jsonString);
			
			Session session = Session.getActiveSession();
			Request request = new Request(session,"/fql",params,HttpMethod.GET,callback);
			Request.executeBatchAsync(request);
		}
	}
	
/**
 * Returns the pid of the first media's photo, or null when the attachment, media list, first
 * media, its photo or the pid is missing; the chain of checks stops at the first missing link.
 */
public static String getPostPid(FacebookPost post)
{
	if(post.getAttachment()!=null && post.getAttachment().getMedia()!=null && post.getAttachment().getMedia().size()>0 && post.getAttachment().getMedia().get(0)!=null && post.getAttachment().getMedia().get(0).getPhoto()!=null && post.getAttachment().getMedia().get(0).getPhoto().getPid()!=null)
		return post.getAttachment().getMedia().get(0).getPhoto().getPid();
    else
    	return null;
}

/**
 * Collects the pids of all media photos, only for attachments whose fb object type equals "album"
 * in any case; any other post gives an empty list, never null.
 */
public static ArrayList<String> getPostAlbumPid(FacebookPost post)
{
	ArrayList<String> ids=new ArrayList<String>();
	String id=null;
	
	if (post.getAttachment() != null&& post.getAttachment().getMedia() != null && post.getAttachment().getFbObjectType() != null&&post.getAttachment().getFbObjectType().equalsIgnoreCase("album")) 
	{
			
			for(int i=0;i<post.getAttachment().getMedia().size();i++)
			{
				if(post.getAttachment().getMedia().get(i).getPhoto()!=null)
					id=post.getAttachment().getMedia().get(i).getPhoto().getPid();
				// id is reset to null after each add, so a media without a photo is skipped
				// instead of adding the previous pid again.
				if(id!=null)
				{
				  ids.add(id);
				  id=null;
				}
			}
		
			return ids; 
	}
	return ids;
	
}

/**
 * Collects the post's app data photo ids as strings, in list order; without app data or photo ids
 * the list is empty.
 */
public static ArrayList<String> getPostAlbumFbid(FacebookPost post)
{
	ArrayList<String> ids=new ArrayList<String>();
	String id=null;
	
	if(post.getAppData()!=null && post.getAppData().getPhotoIds()!=null)
	{
		
		for(int i=0;i<post.getAppData().getPhotoIds().size();i++)
		{
			// Null entries leave id null and are skipped, the same reset pattern as in
			// getPostAlbumPid.
			if(post.getAppData().getPhotoIds().get(i)!=null)
				id=post.getAppData().getPhotoIds().get(i).toString();
			if(id!=null)
			{
			  ids.add(id);
			  id=null;
			}
		}
	
		return ids; 
    }
	else
	    return ids;
	
}

	/**
	 * Picks one display image from the first media only. Type 247 needs just a non-null first
	 * media; other types also need that media's type to be "photo". The start value is the media
	 * src, replaced by the src of the widest entry in its photo images. Because sizeCompare starts
	 * at -1, the first image of width 0 or more wins at once, and ties keep the earlier one:
	 * widths 130, 480, 480 select the second image.
	 */
	public static String imageUrlForFacebookPost(FacebookPost post)
	{
		String imgUrl = null;
		long sizeCompare=-1;
		if(post.getType()==247)
        {
			if(post.getAttachment() != null && post.getAttachment().getMedia() != null && post.getAttachment().getMedia().size()>0 && post.getAttachment().getMedia().get(0) != null)
			{
				imgUrl=post.getAttachment().getMedia().get(0).getSrc();
				if(post.getAttachment().getMedia().get(0).getPhoto()!=null && post.getAttachment().getMedia().get(0).getPhoto().getImages()!=null)
			    {
					for(int i=0;i<post.getAttachment().getMedia().get(0).getPhoto().getImages().size();i++)
					{
					  if(sizeCompare<post.getAttachment().getMedia().get(0).getPhoto().getImages().get(i).getWidth())
					  {
						sizeCompare=post.getAttachment().getMedia().get(0).getPhoto().getImages().get(i).getWidth();
						imgUrl=post.getAttachment().getMedia().get(0).getPhoto().getImages().get(i).getSrc();
					  }
					}
			    }
			}
        }
        else
        {
        	  if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null&&post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("photo")) 
        	  {
  					imgUrl=post.getAttachment().getMedia().get(0).getSrc();
  					if(post.getAttachment().getMedia().get(0).getPhoto()!=null && post.getAttachment().getMedia().get(0).getPhoto().getImages()!=null)
  				    {
  						for(int i=0;i<post.getAttachment().getMedia().get(0).getPhoto().getImages().size();i++)
  						{
  						  if(sizeCompare<post.getAttachment().getMedia().get(0).getPhoto().getImages().get(i).getWidth())
  						  {
  							sizeCompare=post.getAttachment().getMedia().get(0).getPhoto().getImages().get(i).getWidth();
  							imgUrl=post.getAttachment().getMedia().get(0).getPhoto().getImages().get(i).getSrc();
  						  }
  						}
  				    }
        	  }
        }
		
		// Swap the small-size suffix for the normal-size one
		if(imgUrl!=null)
		{
			 // The three checks run one after another; "_s.jpeg" does not contain "_s.jpg", so a
			 // jpeg URL is not caught by the jpg check.
			 if(imgUrl.contains("_s.jpg"))
			 {
				 // The suffix is swapped where it stands, so "abc_s.jpg?x=1" becomes
				 // "abc_n.jpg?x=1".
				 imgUrl=imgUrl.replace("_s.jpg","_n.jpg");
			 }
			 
			 if(imgUrl.contains("_s.png"))
			 {
				 imgUrl=imgUrl.replace("_s.png","_n.png");
			 }
			 
			 if(imgUrl.contains("_s.jpeg"))
			 {
				 imgUrl=imgUrl.replace("_s.jpeg","_n.jpeg");
			 }
		}
		
		
		return  imgUrl;
	}
	
	/**
	 * Returns one URL per media of an album attachment (fb object type "album", any case), in
	 * media order; other posts give an empty list. Each entry is the media src or, when its photo
	 * has images, the src of the widest image.
	 */
	public static ArrayList<String> albumUrlsForFacebookPost(FacebookPost post)
	{
		ArrayList<String> array=new ArrayList<String>();
		String imgUrl = null;
		long sizeCompare=-1;
		
		if (post.getAttachment() != null && post.getAttachment().getMedia() != null && post.getAttachment().getFbObjectType() != null&&post.getAttachment().getFbObjectType().equalsIgnoreCase("album")) 
		{
				for(int j=0;j<post.getAttachment().getMedia().size();j++)
				{
					imgUrl=post.getAttachment().getMedia().get(j).getSrc();
					if(post.getAttachment().getMedia().get(j).getPhoto()!=null && post.getAttachment().getMedia().get(j).getPhoto().getImages()!=null)
				    {
						// Reset for each media, so each media's widest image is chosen on its own
						// and not against widths from earlier media.
						sizeCompare=-1;
						for(int i=0;i<post.getAttachment().getMedia().get(j).getPhoto().getImages().size();i++)
						{
						  if(sizeCompare<post.getAttachment().getMedia().get(j).getPhoto().getImages().get(i).getWidth())
						  {
							sizeCompare=post.getAttachment().getMedia().get(j).getPhoto().getImages().get(i).getWidth();
							imgUrl=post.getAttachment().getMedia().get(j).getPhoto().getImages().get(i).getSrc();
						  }
						}
						// The suffix swap happens only on this images path, so a bare src is added
						// unchanged. Here the tail is cut by length: "abc_s.jpg" loses its last 6
						// characters to "abc" and gains "_n.jpg".
						if(imgUrl!=null)
						{
							 if(imgUrl.contains("_s.jpg"))
							 {
								 imgUrl=imgUrl.substring(0,imgUrl.length()-6);
								 imgUrl+="_n.jpg";
							 }
							 
							 if(imgUrl.contains("_s.png"))
							 {
								 imgUrl=imgUrl.substring(0,imgUrl.length()-6);
								 imgUrl+="_n.png";
							 }
							 
							 if(imgUrl.contains("_s.jpeg"))
							 {
								 // Seven characters, the length of "_s.jpeg".
								 imgUrl=imgUrl.substring(0,imgUrl.length()-7);
								 imgUrl+="_n.jpeg";
							 }
						}
				    }
					// Added even when null, so the list holds one entry per media.
					array.add(imgUrl);
				}
			
				return array; 
		}
		
		return array;
	}
	
	/**
	 * Returns the first media's src. For type 128 any non-null first media qualifies; for other
	 * types its type must be "video". Null when nothing matches.
	 */
	public static String videoImageUrlForFacebookPost(FacebookPost post)
	{
		String videoUrlP = null;
		if(post.getType()==128)
		{
			if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null) 
			    videoUrlP=post.getAttachment().getMedia().get(0).getSrc();
		}
		else
		{
		    if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null&&post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("video")) 
			    videoUrlP=post.getAttachment().getMedia().get(0).getSrc();
		}
		return  videoUrlP;
	}
	
	/**
	 * Same type rules as videoImageUrlForFacebookPost, but returns the media href instead of src.
	 */
	public static String videoUrlForFacebookPost(FacebookPost post)
	{
		String videoUrlP = null;
		if(post.getType()==128)
		{
			if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null) 
			    videoUrlP=post.getAttachment().getMedia().get(0).getHref();
		}
		else
		{
		if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null&&post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("video")) 
		   videoUrlP=post.getAttachment().getMedia().get(0).getHref();
		}
		return  videoUrlP;
	}
	
	/**
	 * For type 128 returns the first media's src whatever its type; otherwise only when that
	 * media's type is "link".
	 */
	public static String linkImageUrlForFacebookPost(FacebookPost post)
	{
		String imageUrlL = null;
		if(post.getType()==128)
		{
			if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null) 
				imageUrlL=post.getAttachment().getMedia().get(0).getSrc();
		}
		else
		{
		if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null&&post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("link")) 
			imageUrlL=post.getAttachment().getMedia().get(0).getSrc();
		}
		return  imageUrlL;
	}
	
	/**
	 * Same rules as linkImageUrlForFacebookPost, returning href instead of src.
	 */
	public static String linkUrlForFacebookPost(FacebookPost post)
	{
		String urlL = null;
		if(post.getType()==128)
		{
			if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null) 
				urlL=post.getAttachment().getMedia().get(0).getHref();
		}
		else
		{
		if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null&&post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("link")) 
			urlL=post.getAttachment().getMedia().get(0).getHref();
		}
		return  urlL;
	}
	
	/**
	 * Builds the text shown for a post from its message and attachment hrefs, by post type. Types
	 * 80, 56 and 308 add a link href on a new line unless the message already contains it, or use
	 * the href as the message when the message is empty. Types 56, 308 and 128 instead strip a
	 * video href out of the message. Other types keep the message unchanged before the two final
	 * steps.
	 */
	public static String getMessageForPost(FacebookPost post)
	{
		if (post == null) 
		{
			return null;
		}
		
		String message=post.getMessage();
		
		if(post.getType()==80)
		{
		
			// done records that the first media had an href, so the attachment-level href below is
			// used only when it did not, even if that media was a video and nothing was appended.
			boolean done=false;
			if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null&&post.getAttachment().getMedia().get(0).getHref()!=null) 
			{	
				done=true;
				if(!post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("video"))
				{
				// Message "see" with href H becomes "see\nH"; a message that already contains H
				// stays as it is.
				if(message!=null&&message.length()!=0&& !message.contains(post.getAttachment().getMedia().get(0).getHref()))
				    message+="\n"+post.getAttachment().getMedia().get(0).getHref();
				else if(message==null||message.length()==0)
					message=post.getAttachment().getMedia().get(0).getHref();
				}
			}
			
			if (post.getAttachment() != null && done==false&&post.getAttachment().getHref()!=null)
			{
				if(message!=null&&message.length()!=0&& !message.contains(post.getAttachment().getHref()))
				    message+="\n"+post.getAttachment().getHref();
				else if(message==null||message.length()==0)
					message=post.getAttachment().getHref();
			}
			
		}
		else if(post.getType()==56)
		{
			if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null&& post.getAttachment().getMedia().get(0).getHref()!=null&&(post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("video")||post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("link"))) 
			{
				
				// For a video the href is removed wherever it appears in the message; for a link
				// it is added as in the type 80 branch.
				if(post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("video"))
				{
					if(message!=null&&message.length()!=0&& message.contains(post.getAttachment().getMedia().get(0).getHref()))
					{
						message=message.replace(post.getAttachment().getMedia().get(0).getHref(), "");
					}
				}
				else
				{
					  if(message!=null&&message.length()!=0&& !message.contains(post.getAttachment().getMedia().get(0).getHref()))
						 message+="\n"+post.getAttachment().getMedia().get(0).getHref();
					  else if(message==null||message.length()==0)
						  message=post.getAttachment().getMedia().get(0).getHref();
				}
			}
		}
		else if(post.getType()==308)
		{
			if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0)!=null&&post.getAttachment().getMedia().get(0).getHref()!=null&&(post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("video")||post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("link"))) 
			{
				
				if(post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("video"))
				{
					if(message!=null&&message.length()!=0&& message.contains(post.getAttachment().getMedia().get(0).getHref()))
					{
						message=message.replace(post.getAttachment().getMedia().get(0).getHref(), "");
					}
				}
				else
				{
					  if(message!=null&&message.length()!=0&& !message.contains(post.getAttachment().getMedia().get(0).getHref()))
						 message+="\n"+post.getAttachment().getMedia().get(0).getHref();
					  else if(message==null||message.length()==0)
						  message=post.getAttachment().getMedia().get(0).getHref();
				}
			}
		}
		else if(post.getType()==128)
		{
			// Only a video first media is handled for this type; its href is removed from the
			// message.
			if (post.getAttachment() != null && post.getAttachment().getMedia() != null&& post.getAttachment().getMedia().size()>0&& post.getAttachment().getMedia().get(0).getHref()!=null&&post.getAttachment().getMedia().get(0).getType().equalsIgnoreCase("video")) 
			{	
				if(message!=null&&message.length()!=0&& message.contains(post.getAttachment().getMedia().get(0).getHref()))
				{
					message=message.replace(post.getAttachment().getMedia().get(0).getHref(), "");
				}
			}
		}
		
		// When the message holds nothing but the attachment href, it becomes a single space rather
		// than empty, so the null step below keeps it. A message equal to href H gives "" after
		// removal and becomes " "; an empty message with an attachment href also becomes " ".
		if (message!=null && post.getAttachment() != null && post.getAttachment().getHref()!=null)
		{
			String msgT=message.replace(post.getAttachment().getHref(), "");
			if(msgT.length()==0)
				message=" ";
		}
		
		// Any message still empty at this point is returned as null.
		if(message!=null && (message.equalsIgnoreCase("")||message.length()==0))
			message=null;
		return message;
	}
	
	
	/**
	 * True when every element of containedSet is found by containerSet.contains; an empty
	 * containedSet gives true, and a duplicate element is simply checked again.
	 */
	public static boolean isSubsetOf(Collection<String> containedSet, Collection<String> containerSet) {

	    for (String name : containedSet) {
	        if (!containerSet.contains(name)) {
	            return false;
	        }
	    }
	    return true;
	}

	
}
