/*
 * Checks two model conversions without a device. A ParcelableText is written into a Parcel and
 * read back through CREATOR. A fully set Message goes through MessageRecord and back, and every
 * field is compared.
 */
package com.devlomi.fireapp.model.realms;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void parcelableTextSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        new ParcelableText("hi there").writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is rewound to zero. Without
        // this, createFromParcel would read past the written text.
        parcel.setDataPosition(0);
        // Relies on ParcelableText equality, since the read object is never the one that was
        // written.
        assertEquals(new ParcelableText("hi there"), ParcelableText.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void messageRecordConvertsBothWays() {
        Message message = new Message();
        message.setContent("c");
        message.setSenderId("s");
        message.setRecipientId("r");
        message.setRemoteId("id");
        message.setMediaKey("k");
        message.setLocalPath("/p");
        message.setMimeType("image/png");
        message.setType(2);
        message.setThumbnail("th");
        message.setFileUrl("u");
        message.setStarred(true);
        message.setContact(new ContactInfo());
        message.setAttachment(new FileAttachment());
        message.setStatus(new Status());

        // The round trip goes Message to MessageRecord and back, so a field either conversion
        // drops shows up as null or default here.
        Message back = MessageRecord.toMessageDto(MessageRecord.fromMessageDto(message));
        assertEquals(Arrays.asList("c", "s", "r", "id", "k", "/p", "image/png", "th", "u"), Arrays.asList(back.getContent(),
                back.getSenderId(), back.getRecipientId(), back.getRemoteId(), back.getMediaKey(), back.getLocalPath(),
                back.getMimeType(), back.getThumbnail(), back.getFileUrl()));
        assertEquals(2, back.getType());
        assertTrue(back.isStarred());
        // The nested contact, attachment and status are expected to come back as the very same
        // objects, carried by reference through the record.
        assertSame(message.getContact(), back.getContact());
        assertSame(message.getAttachment(), back.getAttachment());
        assertSame(message.getStatus(), back.getStatus());
    }
}
