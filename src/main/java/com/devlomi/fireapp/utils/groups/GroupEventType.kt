/*
 * Type token letting Firebase getValue deserialize children as GroupEvent objects.
 */
package com.devlomi.fireapp.utils.groups

import com.devlomi.fireapp.model.realms.GroupEvent
import com.google.firebase.database.GenericTypeIndicator

class GroupEventType : GenericTypeIndicator<GroupEvent>()
