package com.welredex.android.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * ActiveAndroid table "Shields". In practice rows are looked up by tag, since read and delete both
 * match on that column.
 */
@Table ( name = "Shields" )
public class ShieldModel extends Model {
	
	// ===========================================================
	// Fields
	// ===========================================================
	@Column ( name = "name" )
	public String name;

	@Column ( name = "tag" )
	public String tag;

	@Column ( name = "category" )
	public String category;

	// ===========================================================
	// Constructors
	// ===========================================================
	public ShieldModel() {
		super();
	}
	
	// Copies only the three columns, and null fields stay null. The row id is not copied, so
	// saving the copy inserts a new row. A null argument throws NullPointerException.
	public ShieldModel(ShieldModel copyModel) {
		
		if (copyModel.name != null) {
			this.name = new String(copyModel.name);
		}
		if (copyModel.tag != null) {
			this.tag = new String(copyModel.tag);
		}
		if (copyModel.category != null) {
			this.category = new String(copyModel.category);
		}
	}
	
	// ===========================================================
	// CRUD Methods
	// ===========================================================
	
	/**
	 * Create a row in the database.
	 * 		
	 * @param name String
	 * @param tag String
	 * @param category String
	 */
	public static void create(String name, String tag, String category){
		// create does not check for an existing row with the same tag, so calling it twice stores
		// duplicates.
		ShieldModel model = new ShieldModel();
		model.name = name;
		model.tag = tag;
		model.category = category;
		model.save();
	}
	/**
	 * Get row where tag = X
	 * @param tag String tag field to match
	 * @return ShieldModel
	 */
	public static ShieldModel read(String tag){
		// Returns the first row with this tag, or null when none matches.
		return new Select().from(ShieldModel.class).where("tag=?", tag).executeSingle();
	}
	/**
	 * Get all rows from DB
	 * @return List<ShieldModel>
	 */
	public static List<ShieldModel> readAll(){
		return new Select().from(ShieldModel.class).execute();
	}
	/**
	 * Delete row where tag = X
	 * @param tag String tag field to match
	 */
	public static void delete(String tag){
		new Delete().from(ShieldModel.class).where("tag=?", tag).executeSingle();
	}
	/**
	 * Delete all rows from DB
	 */
	public static void deleteAll(){
		new Delete().from(ShieldModel.class).execute();
	}
	

	
}
