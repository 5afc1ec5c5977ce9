/*
 * Parcelable holder for one sound's id, content Uri, title and artist, so it can travel as an
 * Intent extra. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them. CREATOR is the hook Android calls to rebuild single instances and arrays from a
 * Parcel.
 */
package eu.syrario.ringtone.randomizer.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SoundModel implements Parcelable {

    private int id;
    private Uri uri;
    private String title;
    private String artist;

    public SoundModel() {
    }

    /**
     * Read order must match writeToParcel exactly (int, Uri, string, string); any mismatch shifts
     * every later value.
     */
    protected SoundModel(Parcel in) {
        id = in.readInt();
        // The Uri class loader lets the framework rebuild the concrete Uri subclass that was
        // written.
        uri = in.readParcelable(Uri.class.getClassLoader());
        title = in.readString();
        artist = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(uri, flags);
        dest.writeString(title);
        dest.writeString(artist);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<SoundModel> CREATOR = new Creator<SoundModel>() {
        @Override
        public SoundModel createFromParcel(Parcel in) {
            return new SoundModel(in);
        }

        @Override
        public SoundModel[] newArray(int size) {
            return new SoundModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    @Override
    public String toString() {
        return "SoundModel{" +
                "id=" + id +
                ", uri=" + uri +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                '}';
    }
}
