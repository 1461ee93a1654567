/*
 * Describes one form input field: its name, label, type, validation pattern, error message and
 * option data. It can travel through a Parcel or be turned into a database entity. The Parcel
 * constructor and writeToParcel share one field order, which differs from the declaration order:
 * the strings come first, then listOptions, then options as a serialized object.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.olamoneyrest.database.entities.EntityInputField;
import com.lorvinor.olamoneyrest.database.entities.EntityOptions;
import com.lorvinor.olamoneyrest.models.Options;

import java.io.Serializable;
import java.util.List;

public class InputField implements Parcelable, Serializable {

    public String name;
    public String label;
    public String description = "";
    public String type;
    public String regExp;
    public Options options;
    public List<String> listOptions;
    public String invalidationErrMsg;

    public InputField() {
    }

    protected InputField(Parcel in) {
        name = in.readString();
        label = in.readString();
        // This overwrites the "" default with whatever was written, so a null description comes
        // back as null.
        description = in.readString();
        type = in.readString();
        regExp = in.readString();
        invalidationErrMsg = in.readString();
        // A list written as null by writeStringList comes back as null, not as an empty list.
        listOptions = in.createStringArrayList();
        options = (Options) in.readSerializable();
    }

    /**
     * Copies the scalar fields into an entity with id 0 and savedId as its second argument, and
     * flattens options into an EntityOptions. options must be non-null, and listOptions is not
     * copied.
     */
    public EntityInputField converToEntity(long savedId) {
        return new EntityInputField(0L, savedId, name, label, description, type, regExp, invalidationErrMsg, new EntityOptions(options.maxLength, options.minLength, options.mandatory));
    }

    public static final Creator<InputField> CREATOR = new Creator<InputField>() {
        @Override
        public InputField createFromParcel(Parcel in) {
            return new InputField(in);
        }

        @Override
        public InputField[] newArray(int size) {
            return new InputField[size];
        }
    };

    @Override
    public int describeContents() {return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(label);
        parcel.writeString(description);
        parcel.writeString(type);
        parcel.writeString(regExp);
        parcel.writeString(invalidationErrMsg);
        parcel.writeStringList(listOptions);
        parcel.writeSerializable(options);

    }
}
