/*
 * Mutable record of one food log entry: description, image, ingredients, meal carbs, meal time and
 * UUID strings, int meal type, meal date, food rate and post status, and two long times. It only
 * stores and returns values; nothing parses mealCarbs or keeps mealTime, mealTimeMilies, mealDate
 * and dateTime consistent with one another.
 */
package com.ralrobex.champions.model;

public class FoodLogEntry {

    private int id;
    /**
     * description, ingredients and UUID start as empty strings, while image, mealTime and
     * mealCarbs start null, so readers of these fields must handle both cases.
     */
    private String description = "";
    private String image;
    private int mealType;
    private long mealTimeMilies;
    private long dateTime;
    private int mealDate;
    private String mealTime;
    private String mealCarbs;
    private String ingredients = "";

    public int getFood_rate() {
        return food_rate;
    }

    public void setFood_rate(int food_rate) {
        this.food_rate = food_rate;
    }

    /**
     * food_rate is declared after its accessors, which Java allows, and it starts at 0.
     */
    private int food_rate= 0;

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    private String UUID= "";

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public int getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(int postStatus) {
        this.postStatus = postStatus;
    }

    /**
     * postStatus has no initializer, so a new entry starts with 0.
     */
    private int postStatus;

    public FoodLogEntry() {
    }
   public String getMealCarbs() {
        return mealCarbs;
    }

    public void setMealCarbs(String mealCarbs) {
        this.mealCarbs = mealCarbs;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMealType() {
        return mealType;
    }

    public void setMealType(int mealType) {
        this.mealType = mealType;
    }

    public long getMealTimeMilies() {
        return mealTimeMilies;
    }

    public void setMealTimeMilies(long mealTimeMilies) {
        this.mealTimeMilies = mealTimeMilies;
    }

    public String getMealTime() {
        return mealTime;
    }

    public void setMealTime(String mealTime) {
        this.mealTime = mealTime;
    }

    public int getMealDate() {
        return mealDate;
    }

    public void setMealDate(int mealDate) {
        this.mealDate = mealDate;
    }
}
