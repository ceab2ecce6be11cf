/*
 * Models a subcategory of facts that can be built from a Gson tree, an org.json object, a bare
 * name or a stored SubcategoryEntity, and written back to either JSON form or to an entity. Facts
 * it owns get a back-reference to it when added, and the category when one is known, with
 * setCategory pushing a later category down to every current fact. Two ids are kept: mId comes
 * from the JSON or from hashing the name, while the entity id is either taken from the stored
 * entity or derived lazily once name, category and monthDateId are all set.
 */
package ru.lordetro.android.yourday;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lordetro.android.yourday.persistence.SubcategoryEntity;
import ru.lordetro.android.yourday.utils.Utils;

public class Subcategory {
    private static final String JSON_ID = "ID";
    private static final String JSON_NAME = "NAME";
    private static final String JSON_FACTS = "FACTS";

    /**
     * mId is what both JSON writers emit and mEntityId is what toEntity stores; only the entity
     * constructor makes them equal from the start.
     */
    private String mId;
    private String mName;
    private String mEntityId;
    private String mMonthDateId;
    private ArrayList<Fact> mFacts;
    private Category mCategory;

    /**
     * ID and NAME must be present, since get returns null for a missing key and getAsString then
     * fails, while FACTS is optional. Facts get this subcategory but no category until setCategory
     * is called.
     */
    public Subcategory(JsonElement jsonSubcategory) {
        JsonObject subcategoryObject = jsonSubcategory.getAsJsonObject();

        mId = subcategoryObject.get(JSON_ID).getAsString();
        mName = subcategoryObject.get(JSON_NAME).getAsString();
        if (mFacts == null)
            mFacts = new ArrayList<Fact>();
        else
            mFacts.clear();
        if (subcategoryObject.has(JSON_FACTS)) {
            JsonArray factsArray = subcategoryObject.getAsJsonArray(JSON_FACTS);

            for (int i=0; i<factsArray.size(); i++) {
                Fact fact = new Fact(factsArray.get(i));
                fact.setSubcategory(this);
                mFacts.add(fact);
            }
        }
    }

    /**
     * The id is the MD5 hash of the name, so two subcategories built from the same name share an
     * id; mFacts stays null until addFact or setFacts.
     */
    public Subcategory(String subcatName)
    {
        mId = Utils.getMD5EncryptedString(subcatName);
        mName = subcatName;
    }

    /**
     * Same reading as the Gson constructor, except that getString throws JSONException when ID or
     * NAME is missing.
     */
    public Subcategory(JSONObject jsonSubCategory) throws JSONException {
        mId = jsonSubCategory.getString(JSON_ID);
        mName = jsonSubCategory.getString(JSON_NAME);
        if (mFacts == null)
            mFacts = new ArrayList<Fact>();
        else
            mFacts.clear();
        if (jsonSubCategory.has(JSON_FACTS)) {
            JSONArray factsArray = jsonSubCategory.getJSONArray(JSON_FACTS);

            for (int i = 0; i < factsArray.length(); i++) {
                Fact fact = new Fact(factsArray.getJSONObject(i));
                fact.setSubcategory(this);
                mFacts.add(fact);
            }
        }
    }

    /**
     * Reuses the stored id as the entity id so toEntity writes back under the same key instead of
     * deriving a new one; facts and category are not restored here.
     */
    public Subcategory(SubcategoryEntity entity)
    {
        mId = entity.id;
        mEntityId = mId;
        mName = entity.name;
        mMonthDateId = entity.monthDateId;

    }


    /**
     * Hashes the plain concatenation of name, category name and monthDateId, for example "Births",
     * "People" and "0312" give the hash of "BirthsPeople0312". Throws if any part is still null,
     * so setCategory and setMonthDateId must run before the first call.
     */
    private String generateEntityId() {
        if (mName == null || mCategory == null || mCategory.getName() == null || mMonthDateId == null)
            throw new IllegalArgumentException("Name, Category and MonthDateId must be set.");

        return Utils.getMD5EncryptedString(mName + mCategory.getName() + mMonthDateId);
    }

    public void addFact(Fact fact)
    {
        if (mFacts == null)
            mFacts = new ArrayList<Fact>();
        fact.setSubcategory(this);
        if (mCategory != null)
            fact.setCategory(mCategory);
        mFacts.add(fact);
    }

    /**
     * The id is derived once and cached, so later changes to name, category or monthDateId do not
     * alter it.
     */
    public String getEntityId() {
        if (mEntityId == null)
            mEntityId = generateEntityId();

        return mEntityId;
    }

    public ArrayList<Fact> getFacts() {
        return mFacts;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * True both when no list exists yet and when the list has no facts.
     */
    public boolean isEmpty() {
        return mFacts == null || mFacts.size() == 0;
    }

    public void setCategory(Category category) {
        mCategory = category;

        if (mFacts != null)
            for (Fact fact: mFacts)
                fact.setCategory(category);
    }

    /**
     * Each fact goes through addFact so it gets this subcategory and the current category.
     */
    public void setFacts(List<Fact> facts) {
        if (mFacts != null)
            mFacts.clear();

        for (Fact fact: facts)
            addFact(fact);
    }

    public void setMonthDateId(String id) {
        mMonthDateId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * catedoryId is set only when a category is attached; without one this succeeds only for
     * objects built from an entity, because deriving the id would throw.
     */
    public SubcategoryEntity toEntity()
    {
        SubcategoryEntity entity = new SubcategoryEntity();
        if (mEntityId == null)
            mEntityId = generateEntityId();

        entity.id = mEntityId;
        entity.name = mName;
        if (mCategory != null)
            entity.catedoryId = mCategory.getEntityId();
        entity.monthDateId = mMonthDateId;

        return entity;
    }

    /**
     * FACTS is written only when there is at least one fact, matching the readers that treat the
     * key as optional.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonSubCategory = new JSONObject();
        jsonSubCategory.put(JSON_ID, mId.toString());
        jsonSubCategory.put(JSON_NAME, mName);
        if (mFacts != null && mFacts.size() > 0) {
            JSONArray jsonFacts = new JSONArray();

            for (Fact fact: mFacts) {
                jsonFacts.put(fact.toJSON());
            }

            jsonSubCategory.put(JSON_FACTS, jsonFacts);
        }

        return jsonSubCategory;
    }

    /**
     * Gson counterpart of toJSON, with the same keys and the same rule of leaving out an empty
     * FACTS array.
     */
    public JsonObject toJson() {
        JsonObject jsonSubCategory = new JsonObject();
        jsonSubCategory.addProperty(JSON_ID, mId.toString());
        jsonSubCategory.addProperty(JSON_NAME, mName);
        if (mFacts != null && mFacts.size() > 0) {
            JsonArray jsonFacts = new JsonArray();

            for (Fact fact: mFacts) {
                jsonFacts.add(fact.toJson());
            }

            jsonSubCategory.add(JSON_FACTS, jsonFacts);
        }

        return jsonSubCategory;
    }
}
