package com.talnenia.connect.utils.events

import java.util.Date

data class StudentAddEvent(val name: String, val password: String, val phone: String, val rollNo: String)

data class DoubtsFilterEvent(val subId: String, val chaptId: String, val ques: String)

class ClearFilterEvent

class NextQueEvent

class PreviousQueEvent

class FinishEvent

/** EditBatchDialog's new name and type, for the batch its host shows. */
data class EditBatchEvent(val name: String, val isPublic: Boolean?)

/** EditFacultyDialog's new name and phone, for the member its host is editing. */
data class EditFacultyEvent(val name: String, val phone: String)

/** The start picked in EditQuizDialog, for the quiz its host is editing. */
data class QuizStartEvent(val date: Date)

/** A dialog changed something in the backend: its host loads its list again. */
class RefreshEvent
