package com.rentedex.cmp.speech.data.model

/** A smart message of the assistant: its kind ("type") and what it says. */
open class SmartMessage(var type: String = "", var title: String? = null, var content: String? = null) {
    override fun toString(): String = listOfNotNull(title, content).joinToString("\n")
}

class CultureMessage : SmartMessage()

class StatisticsMessage : SmartMessage()

class ChartMessage : SmartMessage()

/** The day's arrangements, grouped by kind (meeting, taskManage, calendar). */
class ArrangeMessage(var dataList: ArrayList<DataList> = ArrayList()) : SmartMessage() {
    override fun toString(): String =
        (listOfNotNull(title) + dataList.flatMap { it.items }.map { it.toString() }).joinToString("\n")
}

class DataList(var type: String = "", var items: ArrayList<Items> = ArrayList())

/** One arrangement: what and when. */
class Items(var id: String? = null, var title: String? = null, var time: String? = null) {
    override fun toString(): String = listOfNotNull(time, title).joinToString(" ")
}
