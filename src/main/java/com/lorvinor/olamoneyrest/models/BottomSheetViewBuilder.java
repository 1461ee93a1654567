/*
 * Fluent builder that gathers bottom sheet content: header, messages, buttons, an image URL or
 * resource, a bottom message and up to six detail pairs. Each set method replaces what was held,
 * while each add method appends and creates the list on first use. The getters return the held
 * lists themselves, so a caller's changes also change the builder.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BottomSheetViewBuilder {

    private String header;
    private List<String> messages;
    private List<NetworkButton> buttons;
    private String imageUrl;
    private int imageResource;
    private String bottomMessage;
    private List<Pair<String,String>> details;


    public BottomSheetViewBuilder setHeader(String header) {
        this.header = header;
        return this;
    }

    public BottomSheetViewBuilder setMessages(String[] messages) {
        // The capacity of 3 is only a starting size, and the list grows as needed. A null array
        // throws NullPointerException from Arrays.asList.
        this.messages = new ArrayList<>(3);
        this.messages.addAll(Arrays.asList(messages));
        return this;
    }

    public BottomSheetViewBuilder setMessage(String message) {
        this.messages = new ArrayList<>(3);
        this.messages.add(message);
        return this;
    }

    public BottomSheetViewBuilder addMessage(String message) {
        // On a builder with no messages yet, addMessage acts like setMessage.
        if(this.messages == null) {
            setMessage(message);
        } else {
            this.messages.add(message);
        }
        return this;
    }

    public BottomSheetViewBuilder setButtons(NetworkButton[] buttons) {
        this.buttons = new ArrayList<>(2);
        this.buttons.addAll(Arrays.asList(buttons));
        return this;
    }

    public BottomSheetViewBuilder setButton(NetworkButton button) {
        this.buttons = new ArrayList<>(2);
        this.buttons.add(button);
        return this;
    }

    public BottomSheetViewBuilder addButton(NetworkButton button) {
        if(this.buttons == null) {
            setButton(button);
        } else {
            this.buttons.add(button);
        }
        return this;
    }

    public BottomSheetViewBuilder setButton(String buttonText, boolean selected) {

        // Null or empty text builds no button and leaves the current buttons untouched, rather
        // than clearing them.
        if(!TextUtils.isEmpty(buttonText)) {
            NetworkButton button = new NetworkButton();
            button.text = buttonText;
            button.selected = selected;
            setButton(button);
        }

        return this;
    }

    public BottomSheetViewBuilder addButton(String buttonText, boolean selected) {

        if(!TextUtils.isEmpty(buttonText)) {
            NetworkButton button = new NetworkButton();
            button.text = buttonText;
            button.selected = selected;
            addButton(button);
        }

        return this;
    }

    public BottomSheetViewBuilder setImageUrl(Context context,String url) {
        // An empty URL keeps any earlier imageUrl. A URL ending in ".png" is used as given.
        // Otherwise, with a context, the density folder and "index.png" are appended. For example,
        // "img/offer" becomes "img/offer" + separator + density string + separator + "index.png".
        // A null context also leaves the URL unchanged.
        if(!TextUtils.isEmpty(url)) {
            this.imageUrl = url+(context!=null && !url.endsWith(".png")?
                    File.separator+Utils.getScreenDensityString(context)+File.separator+"index.png":"");
        }
        return this;
    }

    public BottomSheetViewBuilder setImageResource(int imageResource) {
        // Stays 0 unless set.
        this.imageResource = imageResource;
        return  this;
    }

    public BottomSheetViewBuilder setBottomMessage(String bottomMessage) {
        this.bottomMessage = bottomMessage;
        return this;
    }

    public BottomSheetViewBuilder setDetails(List<Pair<String,String>> details) {
        this.details = new ArrayList<>();
        // Each pair is copied into a new Pair. The size check runs after each add, so at most six
        // pairs are kept: a list of ten keeps its first six. A null list throws
        // NullPointerException.
        for(Pair<String,String> pair : details) {
            this.details.add(new Pair<>(pair.first,pair.second));
            // stop copying once more than five entries are held
            if(this.details.size() > 5) {
                break;
            }
        }
        return this;
    }

    public List<Pair<String,String>> getDetails() {
        return details;
    }

    public String getHeader() {
        return header;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<NetworkButton> getButtons() {
        return buttons;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getBottomMessage() {
        return bottomMessage;
    }
}
