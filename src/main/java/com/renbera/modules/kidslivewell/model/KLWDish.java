package com.renbera.modules.kidslivewell.model;

/**
 * A dish of a restaurant's kids menu with its nutrition facts, parsed by Gson from the JSON
 * result of the restaurant details service (field names are the JSON keys). The facts are
 * numbers as text: calories in kcal, sodium in mg, the others in grams.
 */
public class KLWDish {

    /**
     * Gson leaves a field null when its key is missing; the facts are text, so they must be parsed
     * before any arithmetic.
     */
    public String dishName;
    public String description;
    public String calories;
    public String caloriesFromFat;
    public String transFat;
    public String carbs;
    public String fat;
    public String fiber;
    public String protein;
    public String sodium;
    public String sugar;
}
