/*
 * Parcelable model of ad slot settings, nested three levels deep: the top object holds one
 * POADList in its android field, which holds a banner list and a POADExtend, which holds two more
 * lists of POAD entries. Each POAD is a pair of ints. Writing cascades downwards: the top object
 * writes its POADList with writeParcelable, that writes its banner list and then its POADExtend,
 * and each reading constructor must read fields in the same order its writeToParcel wrote them.
 */
package com.yixia.videoeditor.po;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class POAdForSDK implements Parcelable, DontObs {

	public POADList android;


	public POADList getAndroid() {
		return android;
	}

	public void setAndroid(POADList android) {
		this.android = android;
	}

	public static class POADList implements Parcelable {
		public List<POAD> banner;
		public POADExtend extend;

		public List<POAD> getBanner() {
			return banner;
		}

		public void setBanner(List<POAD> banner) {
			this.banner = banner;
		}

		public POADExtend getExtend() {
			return extend;
		}

		public void setExtend(POADExtend extend) {
			this.extend = extend;
		}

		public POADList() {
		}

		/**
		 * Reads banner first and extend second, mirroring writeToParcel; swapping these would
		 * misalign the stream. A null list written by writeTypedList comes back as null, not as an
		 * empty list.
		 */
		protected POADList(Parcel in) {
			banner = in.createTypedArrayList(POAD.CREATOR);
			// The class loader of POADExtend lets Parcel find the nested class when it rebuilds
			// this field; a null extend reads back as null.
			extend = in.readParcelable(POADExtend.class.getClassLoader());
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(banner);
			// The caller's flags are forwarded so the nested object is written under the same
			// flags.
			dest.writeParcelable(extend, flags);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<POADList> CREATOR = new Parcelable.Creator<POADList>() {
			@Override
			public POADList createFromParcel(Parcel source) {
				return new POADList(source);
			}

			@Override
			public POADList[] newArray(int size) {
				return new POADList[size];
			}
		};
	}

	public static class POADExtend implements Parcelable {
		public List<POAD> doubleExtend;
		public List<POAD> singleExtend;

		public List<POAD> getDoubleExtend() {
			return doubleExtend;
		}

		public void setDoubleExtend(List<POAD> doubleExtend) {
			this.doubleExtend = doubleExtend;
		}

		public List<POAD> getSingleExtend() {
			return singleExtend;
		}

		public void setSingleExtend(List<POAD> singleExtend) {
			this.singleExtend = singleExtend;
		}

		public POADExtend() {
		}

		/**
		 * doubleExtend is read before singleExtend, the order they are written in; both are
		 * rebuilt through POAD.CREATOR.
		 */
		protected POADExtend(Parcel in) {
			doubleExtend = in.createTypedArrayList(POAD.CREATOR);
			singleExtend = in.createTypedArrayList(POAD.CREATOR);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(doubleExtend);
			dest.writeTypedList(singleExtend);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<POADExtend> CREATOR = new Parcelable.Creator<POADExtend>() {
			@Override
			public POADExtend createFromParcel(Parcel source) {
				return new POADExtend(source);
			}

			@Override
			public POADExtend[] newArray(int size) {
				return new POADExtend[size];
			}
		};
	}

	/**
	 * A single ad slot entry holding a position and an ad id; no range check is made, so any int,
	 * including negative, is stored.
	 */
	public static class POAD implements Parcelable {
		public int position;
		public int ad_id;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getAd_id() {
			return ad_id;
		}

		public void setAd_id(int ad_id) {
			this.ad_id = ad_id;
		}

		public POAD() {
		}

		public POAD(int position, int ad_id) {
			this.position = position;
			this.ad_id = ad_id;
		}

		/**
		 * Reads position and then ad_id, the same order writeToParcel uses.
		 */
		protected POAD(Parcel in) {
			position = in.readInt();
			ad_id = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(position);
			dest.writeInt(ad_id);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<POAD> CREATOR = new Parcelable.Creator<POAD>() {
			@Override
			public POAD createFromParcel(Parcel source) {
				return new POAD(source);
			}

			@Override
			public POAD[] newArray(int size) {
				return new POAD[size];
			}
		};
	}

	public POAdForSDK() {
	}

	/**
	 * Rebuilds the one nested POADList; a null android field survives the round trip as null.
	 */
	protected POAdForSDK(Parcel in) {
		android = in.readParcelable(POADList.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(android, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel looks up this static CREATOR to rebuild instances when unmarshalling and to allocate
	 * arrays of this type.
	 */
	public static final Parcelable.Creator<POAdForSDK> CREATOR = new Parcelable.Creator<POAdForSDK>() {
		@Override
		public POAdForSDK createFromParcel(Parcel source) {
			return new POAdForSDK(source);
		}

		@Override
		public POAdForSDK[] newArray(int size) {
			return new POAdForSDK[size];
		}
	};

}
