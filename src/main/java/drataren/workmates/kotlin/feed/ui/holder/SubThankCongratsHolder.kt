/*
 * Renders a thanks or congrats banner for a feed post, chosen by the post's first hashtag.
 * bindData compares that hashtag case-insensitively, sets the matching background, and passes the
 * ribbon drawable and tag color to setThanksCongratsFrame. That method walks the mentions, fills
 * up to three avatars and builds a joined name list. It then shows either a single-person ribbon
 * label or a plain sentence that counts the rest as others.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper

class SubThankCongratsHolder(private val parent: ViewGroup) {
    private val imgMentionOne: ImageView
    private val imgMentionTwo: ImageView
    private val txtMentionType: TextView
    private val imgMentionThree: ImageView
    private val thanksCongratsFrame: LinearLayout
    private val txtMentionedPersonName: TextView
    private val txtMentionedPersonNameWithRibbon: TextView

    init {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.thanks_congrats_post_view, parent)

        this.imgMentionOne = view.findViewById(R.id.imgMentionOne)
        this.imgMentionTwo = view.findViewById(R.id.imgMentionTwo)
        this.txtMentionType = view.findViewById(R.id.txtMentionType)
        this.imgMentionThree = view.findViewById(R.id.imgMentionThree)
        this.thanksCongratsFrame = view.findViewById(R.id.thanksCongratsFrame)
        this.txtMentionedPersonName = view.findViewById(R.id.txtMentionedPersonName)
        this.txtMentionedPersonNameWithRibbon = view.findViewById(R.id.txtMentionedPersonNameWithRibbon)
    }

    fun bindData(model : FeedUIModel) {
        // A post with no legal hashtag becomes an empty string and matches neither branch.
        var firstHashtag = StringHelper.getFirstLegalHashtag(model.feed.content) ?: ""
        val hashTag = StringHelper.toLowerCase(firstHashtag)

        if (hashTag == "#thanks") {
            this.thanksCongratsFrame.setBackgroundResource(R.drawable.thanks_bg)
            // The original-case hashtag is passed on, so the label keeps the user's spelling.
            this.setThanksCongratsFrame(model.feed, firstHashtag, R.drawable.thanks_ribbon, ShareHelper.getColor(parent.context, R.color.thanks_tag_color))
        }
        else if (hashTag == "#congrats") {
            this.thanksCongratsFrame.setBackgroundResource(R.drawable.congrats_bg)
            this.setThanksCongratsFrame(model.feed, firstHashtag, R.drawable.congrats_ribbon, ShareHelper.getColor(parent.context, R.color.congrats_tag_color))
        }
    }

    private fun setThanksCongratsFrame(feed: FeedItem, hashtag: String, bg: Int, color: Int) {
        val mentions = feed.mentions
        val names = StringBuilder()

        val employeeNames = ArrayList<Any?>()
        var index = 0
        var excludedCount = 0

        // Up to three mentions get an avatar; the rest are only counted
        mentions?.forEach {
            // Only mentions with a non-null employee are checked for repeats; an id already
            // recorded is skipped and counts neither as an avatar nor as an extra.
            if (it.employee != null && employeeNames.contains(it.employeeId)) {
                return@forEach
            }

            employeeNames.add(it.employeeId)

            // Checked before the increment below, so after three avatars each further distinct
            // mention only raises excludedCount.
            if (index > 2) {
                excludedCount++
                return@forEach
            }

            // The pre-increment makes index the 1-based slot: the first mention gets 1 and falls
            // through to imgMentionOne.
            val imgView: ImageView = when (++index) {
                2 -> {
                    imgMentionTwo
                }
                3 -> {
                    imgMentionThree
                }
                else -> {
                    imgMentionOne
                }
            }

            if(index > 1)
                names.append(", ")

            names.append(it.employee?.firstName ?: "")
            UIHelper.setPeopleImageView(imgView, EmployeeHelper.getEmployeeImageUrl(it.employee))
        }

        txtMentionType.text = hashtag
        imgMentionOne.visibility = if(index > 0) View.VISIBLE else View.GONE
        imgMentionTwo.visibility = if(index > 1) View.VISIBLE else View.GONE
        imgMentionThree.visibility = if(index > 2) View.VISIBLE else View.GONE
        // Two or more names go to the plain text view and exactly one goes to the ribbon view;
        // zero mentions hide both text views and every avatar.
        txtMentionedPersonName.visibility = if(index > 1) View.VISIBLE else View.GONE
        txtMentionedPersonNameWithRibbon.visibility = if(index == 1) View.VISIBLE else View.GONE

        when {
            excludedCount > 0 -> {
                // Example: Ann, Bob and Cy plus two more distinct mentions gives "Ann, Bob, Cy,
                // and 2 others".
                val extraMsg = "$names, and $excludedCount ${if (excludedCount == 1) "other" else "others"}"
                txtMentionedPersonName.text = extraMsg
            }
            index == 1 -> {
                txtMentionedPersonNameWithRibbon.background = ContextCompat.getDrawable(parent.context, bg)
                txtMentionedPersonNameWithRibbon.setTextColor(color)
                // A lone name is upper-cased, so Ann becomes ANN, and is drawn on the ribbon
                // drawable passed in as bg.
                txtMentionedPersonNameWithRibbon.text = StringHelper.toUpperCase(names.toString())
            }
            else -> {
                when(index) {
                    // Only the last comma changes: "Ann, Bob" becomes "Ann and Bob", and "Ann,
                    // Bob, Cy" becomes "Ann, Bob, and Cy".
                    2 -> names.replace(names.lastIndexOf(","), names.lastIndexOf(",")+1, " and")
                    3 -> names.replace(names.lastIndexOf(","), names.lastIndexOf(",")+1, ", and")
                }

                txtMentionedPersonName.text = names
            }
        }
    }
}
