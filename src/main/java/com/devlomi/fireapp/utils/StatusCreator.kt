package com.devlomi.fireapp.utils

import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.devlomi.fireapp.utils.groups.FireManager
import org.json.JSONObject

//new statuses of the signed-in user. Status types: 1 image, 2 video, 3 text.
//An image or video status keeps its file as localPath (its content is set once uploaded);
//a text status carries its text, font and background as JSON content.
object StatusCreator {
    const val TYPE_IMAGE = 1
    const val TYPE_VIDEO = 2
    const val TYPE_TEXT = 3

    fun createImageStatus(path: String): Status = create(TYPE_IMAGE).apply { localPath = path }

    fun createVideoStatus(path: String): Status = create(TYPE_VIDEO).apply { localPath = path }

    fun createTextStatus(textStatus: TextStatus): Status = create(TYPE_TEXT).apply {
        // JSONObject escapes quotes and newlines in the text; a null field is left out of the JSON
        content = JSONObject()
                .put("text", textStatus.text)
                .put("fontName", textStatus.fontName)
                .put("backgroundColor", textStatus.backgroundColor)
                .toString()
    }

    /**
     * the push key is made on the device; nothing is written to the server here
     */
    private fun create(type: Int) = Status().apply {
        //a push id: unique, and later statuses sort after earlier ones
        statusId = FireConstants.getMyStatusRef(type).push().key
        userId = FireManager.uid
        this.type = type
        // device clock in milliseconds, not server time
        timestamp = System.currentTimeMillis()
    }
}
