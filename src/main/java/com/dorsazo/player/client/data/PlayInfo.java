/*
 * Carries a playback request across Android parcels: a play type code, an optional ItemInfo naming
 * a section, an AnimationInfo, and a PlayControl holding count, duration and flag bits. Each of
 * the three classes here writes its fields through SafeParcelWriter under fixed field numbers
 * between writeStart and writeEnd. Its Parcel constructor reads the same numbers back in a loop,
 * so the numbers used in writeToParcel and in the matching switch must stay paired. Nested values
 * are written and rebuilt through their own CREATOR. All fields are final, so an instance cannot
 * change once it is built.
 */
package com.dorsazo.player.client.data;

import android.os.Parcel;
import android.os.Parcelable;

import ashy.earl.common.safeparcel.SafeParcelReader;
import ashy.earl.common.safeparcel.SafeParcelWriter;
import ashy.earl.common.safeparcel.SafeParcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PlayInfo implements SafeParcelable {
	/**
	 * Source-only marker on playType showing it should hold one of the PLAY_TYPE_ codes below; it
	 * adds no runtime check.
	 */
	@Retention(RetentionPolicy.SOURCE)
    public @interface PlayType {}

    /**
     * Play type codes stored as parcel field 1; playTypeToString gives each a label, and any other
     * value prints as "unknow-" followed by the number.
     */
    public static final int PLAY_TYPE_NEXT = 1;
    public static final int PLAY_TYPE_PRE = 2;
    public static final int PLAY_TYPE_SPEC = 3;
    public static final int PLAY_TYPE_RESUME = 4;
    public static final int PLAY_TYPE_LINKMOVE_NEXT = 5;

	/**
	 * Android uses this to rebuild a PlayInfo from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<PlayInfo> CREATOR = new Parcelable.Creator<PlayInfo>() {
		@Override
		public PlayInfo createFromParcel(Parcel source) {
			return new PlayInfo(source);
		}

		@Override
		public PlayInfo[] newArray(int size) {
			return new PlayInfo[size];
		}
	};

    @PlayType
	public final int playType;
	public final PlayControl playControl;
	/**
	 * Left null when the parcel carries no field 2, or when the public constructor is given null.
	 */
	public final ItemInfo extraItemInfo;
	public final AnimationInfo animationInfo;


	/**
	 * Parameters come in a different order from the parcel field numbers: type 1, item 2,
	 * animation 3, control 4.
	 */
	public PlayInfo(@PlayType int playType, ItemInfo extraItemInfo, AnimationInfo animationInfo,
					PlayControl playControl) {
        this.playType = playType;
        this.extraItemInfo = extraItemInfo;
        this.animationInfo = animationInfo;
		this.playControl = playControl;
	}

	/**
	 * Reads fields until the end offset returned by readStart, and each header's field number
	 * picks the target, so fields may arrive in any order and unknown numbers are skipped. Missing
	 * fields keep their defaults: 0 for playType, which matches no PLAY_TYPE_ code, and null for
	 * the three objects.
	 */
	protected PlayInfo(Parcel in) {
		final int fieldEndOffset = SafeParcelReader.readStart(in);
		int tmpPlayType = 0;
		ItemInfo tmpExtraItemInfo = null;
		AnimationInfo tmpAnimationInfo = null;
		PlayControl tmpPlayControl = null;

		while (in.dataPosition() < fieldEndOffset) {
			final int fullField = SafeParcelReader.readSingleInt(in);
			final int field = SafeParcelReader.halfOf(fullField);
			switch (field) {
				case 1:
					tmpPlayType = SafeParcelReader.readInt(in, fullField);
					break;
				case 2:
					tmpExtraItemInfo = SafeParcelReader.readParcelable(in, fullField,
							ItemInfo.CREATOR);
					break;
				case 3:
					tmpAnimationInfo = SafeParcelReader.readParcelable(in, fullField,
							AnimationInfo.CREATOR);
					break;
				case 4:
					tmpPlayControl = SafeParcelReader.readParcelable(in, fullField,
							PlayControl.CREATOR);
					break;
				default:
					SafeParcelReader.skip(in, fullField);
					break;
			}
		}

		// Ending anywhere but exactly at the end offset means a field overran its block, so the
		// mismatch is reported as ReadException instead of being accepted.
		if (in.dataPosition() != fieldEndOffset) {
			throw new SafeParcelReader.ReadException(fieldEndOffset, in);
		}

		this.playType = tmpPlayType;
		this.extraItemInfo = tmpExtraItemInfo;
		this.animationInfo = tmpAnimationInfo;
		this.playControl = tmpPlayControl;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The offset returned by writeStart must be passed to writeEnd to close the block that
		// readStart later bounds.
		final int fieldOffset = SafeParcelWriter.writeStart(dest);

		// Numbers 1 to 4 must match the cases in the Parcel constructor; changing one side alone
		// makes the reader skip or misplace the field.
		SafeParcelWriter.writeInt(dest, 1, playType);
		SafeParcelWriter.writeParcelable(dest, 2, extraItemInfo, flags);
		SafeParcelWriter.writeParcelable(dest, 3, animationInfo, flags);
		SafeParcelWriter.writeParcelable(dest, 4, playControl, flags);

		SafeParcelWriter.writeEnd(dest, fieldOffset);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Playback limits: playCount uses 0 and -1 as special markers, playDuration is a long, and
	 * flag is a set of bits.
	 */
	public static final class PlayControl implements SafeParcelable {
		@Retention(RetentionPolicy.SOURCE)
		public @interface Flag {}

		/**
		 * Special playCount values recognised by playCountToString; for example, 0 prints as
		 * "one-time-forever", -1 as "repeate" and 3 as "3".
		 */
		public static final int PLAY_COUNT_ONE_FOREVER = 0;
		public static final int PLAY_COUNT_REPEATE = -1;

		/**
		 * Lowest bit of flag; test it with flag & FLAG_START_WHEN_NOT_IN_FRONT.
		 */
		public static final int FLAG_START_WHEN_NOT_IN_FRONT = 0x0000_0001;

		public static final Parcelable.Creator<PlayControl> CREATOR = new Parcelable.Creator<PlayControl>() {
			@Override
			public PlayControl createFromParcel(Parcel source) {
				return new PlayControl(source);
			}

			@Override
			public PlayControl[] newArray(int size) {
				return new PlayControl[size];
			}
		};

		public final int playCount;
		public final long playDuration;
		@Flag
		public final int flag;

		public static String playCountToString(int playCount) {
			if (playCount == PLAY_COUNT_ONE_FOREVER) {
				return "one-time-forever";
			} else if (playCount == PLAY_COUNT_REPEATE) {
				return "repeate";
			} else {
				return String.valueOf(playCount);
			}
		}

		public PlayControl(int playCount, long playDuration, @Flag int flag) {
			this.playCount = playCount;
			this.playDuration = playDuration;
			this.flag = flag;
		}

		/**
		 * Uses the same read loop as PlayInfo, with field 1 as count, 2 as duration and 3 as flag.
		 * Absent fields stay 0, and for playCount that equals PLAY_COUNT_ONE_FOREVER.
		 */
		public PlayControl(Parcel in) {
			final int fieldEndOffset = SafeParcelReader.readStart(in);
			int tmpPlayCount = 0;
			long tmpPlayDuration = 0;
			int tmpFlag = 0;

			while (in.dataPosition() < fieldEndOffset) {
				final int fullField = SafeParcelReader.readSingleInt(in);
				final int field = SafeParcelReader.halfOf(fullField);
				switch (field) {
					case 1:
						tmpPlayCount = SafeParcelReader.readInt(in, fullField);
						break;
					case 2:
						tmpPlayDuration = SafeParcelReader.readLong(in, fullField);
						break;
					case 3:
						tmpFlag = SafeParcelReader.readInt(in, fullField);
						break;
					default:
						SafeParcelReader.skip(in, fullField);
						break;
				}
			}

			if (in.dataPosition() != fieldEndOffset) {
				throw new SafeParcelReader.ReadException(fieldEndOffset, in);
			}

			this.playCount = tmpPlayCount;
			this.playDuration = tmpPlayDuration;
			this.flag = tmpFlag;
		}

		@Override
		public String toString() {
			return "PlayControl{" +
					"playCount=" + playCountToString(playCount) +
					", playDuration=" + playDuration +
					'}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			final int fieldOffset = SafeParcelWriter.writeStart(dest);

			// Field types must match the reader: duration is written with writeLong and read with
			// readLong, and the two ints use writeInt and readInt.
			SafeParcelWriter.writeInt(dest, 1, playCount);
			SafeParcelWriter.writeLong(dest, 2, playDuration);
			SafeParcelWriter.writeInt(dest, 3, flag);

			SafeParcelWriter.writeEnd(dest, fieldOffset);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}

	/**
	 * Names a section by a string type and a long id.
	 */
	public static final class ItemInfo implements SafeParcelable {
		public static final Parcelable.Creator<ItemInfo> CREATOR = new Parcelable.Creator<ItemInfo>() {
			@Override
			public ItemInfo createFromParcel(Parcel source) {
				return new ItemInfo(source);
			}

			@Override
			public ItemInfo[] newArray(int size) {
				return new ItemInfo[size];
			}
		};

		public final String sectionType;
		public final long sectionId;

		public ItemInfo(String sectionType, long sectionId) {
			this.sectionType = sectionType;
			this.sectionId = sectionId;
		}

		/**
		 * An absent field 1 leaves sectionType null and an absent field 2 leaves sectionId 0; the
		 * default branch comes last, so it needs no break.
		 */
		protected ItemInfo(Parcel in) {
			final int fieldEndOffset = SafeParcelReader.readStart(in);
			String tmpSectionType = null;
			long tmpSectionId = 0;

			while (in.dataPosition() < fieldEndOffset) {
				final int fullField = SafeParcelReader.readSingleInt(in);
				final int field = SafeParcelReader.halfOf(fullField);
				switch (field) {
					case 1:
						tmpSectionType = SafeParcelReader.readString(in, fullField);
						break;
					case 2:
						tmpSectionId = SafeParcelReader.readLong(in, fullField);
						break;
					default:
						SafeParcelReader.skip(in, fullField);
				}
			}

			if (in.dataPosition() != fieldEndOffset) {
				throw new SafeParcelReader.ReadException(fieldEndOffset, in);
			}

			this.sectionType = tmpSectionType;
			this.sectionId = tmpSectionId;
		}

		@Override
		public String toString() {
			return "ItemInfo{" +
					"sectionType='" + sectionType + '\'' +
					", sectionId=" + sectionId +
					'}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			final int fieldOffset = SafeParcelWriter.writeStart(dest);

			// The string goes under field 1 and the id under field 2, mirroring the cases in the
			// Parcel constructor.
			SafeParcelWriter.writeString(dest, 1, sectionType);
			SafeParcelWriter.writeLong(dest, 2, sectionId);

			SafeParcelWriter.writeEnd(dest, fieldOffset);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}

	/**
	 * Used by toString; the case order differs from the constant values, but each code maps to
	 * exactly one label.
	 */
	public static String playTypeToString(int playType) {
		switch (playType) {
			case PlayInfo.PLAY_TYPE_NEXT:
				return "next";
			case PlayInfo.PLAY_TYPE_PRE:
				return "pre";
			case PlayInfo.PLAY_TYPE_RESUME:
				return "resume";
			case PlayInfo.PLAY_TYPE_SPEC:
				return "spec";
			case PlayInfo.PLAY_TYPE_LINKMOVE_NEXT:
				return "linkmove-next";
			default:
				return "unknow-" + playType;
		}
	}

	/**
	 * Null nested fields print as "null" through string concatenation.
	 */
	@Override
	public String toString() {
		return "PlayInfo{" +
				"playType=" + playTypeToString(playType) +
				", extraItemInfo=" + extraItemInfo +
				", animationInfo=" + animationInfo +
				", playControl=" + playControl +
				'}';
	}
}
