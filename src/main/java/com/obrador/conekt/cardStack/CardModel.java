/*
 * Holds one card's state: its lifecycle status, registration key, display order, colour id, front
 * and back image strings, wallet app id, qualifier, how its key was added, and a rejected-send
 * flag. Instances are Serializable and can also be turned to and from JSON with Gson.
 * setPendingCard is the shortcut for a new card waiting to be added; everything else goes through
 * plain getters and setters.
 */
package com.obrador.conekt.cardStack;

import com.google.gson.Gson;

import java.io.Serializable;

public class CardModel implements Serializable {

    public enum Status { REQUEST_ADD, DEPLOYED, REMOVED, REJECTED }
    private Status status;
    /**
     * Strings start empty and qualifier starts at -1, while status, order, colorId and
     * addKeyMethod stay null until they are set.
     */
    private String registrationKey = "";
    private Integer order;
    private Integer colorId;
    private String frontBitmap = "";
    private String backBitmap = "";
    private String walletAppId = "";
    private Integer qualifier = -1;
    private CardstackAdapter.AddMethod addKeyMethod;
    private boolean rejectedSend = false;

    /**
     * Only status, key and add method are set; the other fields keep their initial values, so
     * order and colorId are still null.
     */
    public static CardModel setPendingCard(final String registrationKey, CardstackAdapter.AddMethod addMethod) {
        CardModel model = new CardModel();
        model.setStatus(Status.REQUEST_ADD);
        model.setRegistrationKey(registrationKey);
        model.setAddKeyMethod(addMethod);
        return model;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getRegistrationKey() {
        return registrationKey;
    }

    public void setRegistrationKey(String registrationKey) {
        this.registrationKey = registrationKey;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getColorId() {
        return colorId;
    }

    public void setColorId(Integer colorId) {
        this.colorId = colorId;
    }

    public String getFrontBitmap() {
        return frontBitmap;
    }

    public void setFrontBitmap(String frontBitmap) {
        this.frontBitmap = frontBitmap;
    }

    public String getBackBitmap() {
        return backBitmap;
    }

    public void setBackBitmap(String backBitmap) {
        this.backBitmap = backBitmap;
    }

    //GSON
    public static String toJson(final CardModel card) {
        return new Gson().toJson(card);
    }

    /**
     * Gson can call the implicit no-argument constructor, so fields missing from the JSON keep
     * their initial values; for example, qualifier stays -1.
     */
    public static CardModel fromJson(final String json) {
        return new Gson().fromJson(json, CardModel.class);
    }

    public String getWalletAppId() {
        return walletAppId;
    }

    public void setWalletAppId(String walletAppId) {
        this.walletAppId = walletAppId;
    }

    public Integer getQualifier() {
        return qualifier;
    }

    public void setQualifier(Integer qualifier) {
        this.qualifier = qualifier;
    }

    public CardstackAdapter.AddMethod getAddKeyMethod() {
        return addKeyMethod;
    }

    public void setAddKeyMethod(CardstackAdapter.AddMethod addKeyMethod) {
        this.addKeyMethod = addKeyMethod;
    }

    public boolean isRejectedSend() {
        return rejectedSend;
    }

    public void setRejectedSend(boolean rejectedSend) {
        this.rejectedSend = rejectedSend;
    }
}
