/*
 * Immutable Parcelable holder of an int code and a list of strings that travels between components
 * through Android Parcels. Instances come either from the private builder or from CREATOR, which
 * rebuilds them from a Parcel in the order writeToParcel wrote them. The builder has no setters,
 * so builder().build() and empty() both give code 0 and a null list.
 */
package com.anchorfree.hydrasdk.vpnservice.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelableData implements Parcelable {

	public static final Parcelable.Creator<ParcelableData> CREATOR = new Parcelable.Creator<ParcelableData>() {
		public ParcelableData createFromParcel(Parcel source) {
			return new ParcelableData(source);
		}

		public ParcelableData[] newArray(int size) {
			return new ParcelableData[size];
		}
	};
	private final int code;
	private final List<String> items;

	/**
	 * Reads code before items because writeToParcel writes them in that order; swapping either
	 * side breaks unparceling. A null list written by writeStringList comes back as null here.
	 */
	protected ParcelableData(Parcel in) {
		this.code = in.readInt();
		this.items = in.createStringArrayList();
	}

	private ParcelableData(ParcelableDataBuilder builder) {

		this.code = builder.code;
		this.items = builder.items;
	}

	/**
	 * Gives code 0 with a null items list, since the builder defaults are never changed.
	 */
	public static ParcelableData empty() {
		return ParcelableData.builder().build();
	}

	public static ParcelableDataBuilder builder() {
		return new ParcelableDataBuilder();
	}

	public int getCode() {
		return this.code;
	}

	public List<String> getItems() {
		return this.items;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ParcelableData that = (ParcelableData) o;

		if (code != that.code) return false;
		// Two instances are equal when both lists are null or the lists are equal element by
		// element; hashCode gives a null list 0 to stay consistent with this.
		return items != null ? items.equals(that.items) : that.items == null;

	}

	@Override
	public int hashCode() {
		int result = code;
		result = 31 * result + (items != null ? items.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.code);
		dest.writeStringList(this.items);
	}

	/**
	 * Holds the defaults that build() copies into ParcelableData: code 0 and a null list.
	 */
	public static final class ParcelableDataBuilder {
		private int code = 0;
		private List<String> items;

		private ParcelableDataBuilder() {
		}

		public ParcelableData build() {
			return new ParcelableData(this);
		}
	}
}
