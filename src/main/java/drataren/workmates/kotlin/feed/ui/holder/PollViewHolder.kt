/*
 * Renders a poll attached to a feed post in the footer, as two lists built from the same answers:
 * a vote list where tapping a row sends a vote, and a results list with vote counts and percentage
 * bars. bindData rebuilds both lists on every bind. It picks which list shows from whether the
 * logged-in user has voted, and the txtAction link then flips between them. Vote taps read the
 * answer from the row's tag and the feed from the currently bound model.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PollAnswer
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.ui.view.PercentTextView
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.timeline.store.actions.VotePollAction

class PollViewHolder(itemView: View, extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {

    /**
     * Inflated with footerView as parent only for layout params, not attached; init inserts it at
     * footer index 0 so it sits above other footer content.
     */
    private val pollView: View = LayoutInflater.from(itemView.context).inflate(R.layout.poll_post_view, this.footerView, false)
    private val txtVote: TextView
    private val txtAction: TextView
    private val detailView: ViewGroup
    private val generalView: ViewGroup
    private val pollResultView: ViewGroup
    private val itemMargin: Int
    private val detailMargin: Int
    init {
        txtVote = pollView.findViewById(R.id.txtVote)
        txtAction = pollView.findViewById(R.id.txtAction)
        detailView = pollView.findViewById(R.id.detailView)
        generalView = pollView.findViewById(R.id.generalView)
        pollResultView = pollView.findViewById(R.id.pollResultView)
        itemMargin = UIHelper.convertDpToPx(itemView, 4)
        detailMargin = UIHelper.convertDpToPx(itemView, 16)
        footerView.addView(pollView, 0)
        // Switches on what is visible now. If the results list is showing, it returns to the vote
        // list and hides the total; otherwise it opens the results with the total. The link text
        // names the view the user can switch to.
        txtAction.setOnClickListener{
            val viewMode = (detailView.visibility == View.VISIBLE)
            txtAction.text = if (viewMode) "View results" else "Go back"
            UIHelper.setVisibility(generalView, viewMode)
            UIHelper.setVisibility(detailView, !viewMode)
            UIHelper.setVisibility(txtVote, !viewMode)
        }
    }

    /**
     * Shared by every vote row. It ignores taps on rows without a tag, when no model is bound,
     * when the feed is not yet synced, or on the answer the user already voted for; otherwise it
     * starts a VotePollAction for that group, feed and answer id.
     */
    private val onVoteClick = View.OnClickListener {v ->
        val data = v.tag ?: return@OnClickListener
        val feed = model?.feed ?: return@OnClickListener
        if (!feed.isSynced)
            return@OnClickListener
        if (data is PollAnswer) {
            if (data.isLoggedInUserVoted)
                return@OnClickListener
            VotePollAction(feed.groupId, feed.id, data.id).start()
        }
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)
        // A null or empty answer list hides the whole result container and leaves both lists
        // empty.
        val isDetailView = !CollectionHelper.isEmpty(model.feed.pollDetails?.answers)
        UIHelper.setVisibility(pollResultView, isDetailView)
        // Holders are recycled, so rows from the previous post are removed before new ones are
        // added; without this the lists would keep growing on every bind.
        generalView.removeAllViews()
        detailView.removeAllViews()
        if (!isDetailView) return
        val answers = (model.feed.pollDetails?.answers ?: return) as List<PollAnswer>
        val context = itemView.context
        val totalVote = getTotalVote(answers)
        // Becomes true if the user voted for any answer, and decides which list is shown after the
        // loop.
        var vote = false
        answers.forEachIndexed {index, item ->
            vote = vote || item.isLoggedInUserVoted
            //general
            val partView1 = LayoutInflater.from(context)
                .inflate(R.layout.poll_item_view, generalView, false)
            val layoutParams1 = partView1.layoutParams
            // Only rows after the first get a top margin, so there is a gap between rows but no
            // extra space above the first.
            if (index > 0 && layoutParams1 is ViewGroup.MarginLayoutParams)
                layoutParams1.topMargin = itemMargin
            generalView.addView(partView1)
            bindPollItem(partView1, item)
            //detail
            val partView2 = LayoutInflater.from(context)
                .inflate(R.layout.poll_detail_item_view, detailView, false)
            val layoutParams2 = partView2.layoutParams
            if (index > 0 && layoutParams2 is ViewGroup.MarginLayoutParams)
                layoutParams2.topMargin = detailMargin
            detailView.addView(partView2,)
            bindPollDetailItem(partView2, item, totalVote)
        }
        // A user who has voted starts on the results with the total shown; one who has not starts
        // on the vote list. The link text matches that starting state, as in the click handler.
        txtAction.text = if (vote) "Go back" else "View results"
        txtVote.text = StringHelper.getBoldPluralText(totalVote, "total vote", "total votes")
        UIHelper.setVisibility(txtVote, vote)
        UIHelper.setVisibility(detailView, vote)
        UIHelper.setVisibility(generalView, !vote)
    }
    private fun bindPollItem(view: View, item: PollAnswer) {
        val imgCheck = view.findViewById<ImageView>(R.id.imgCheck)
        val txtAnswer = view.findViewById<TextView>(R.id.txtAnswer)
        val imgUnCheck = view.findViewById<ImageView>(R.id.imgUnCheck)
        // The tag carries the answer so onVoteClick can tell which one was tapped.
        view.tag = item
        view.setOnClickListener(onVoteClick)
        txtAnswer.text = item.content
        imgCheck.visibility = if (item.isLoggedInUserVoted) View.VISIBLE else View.GONE
        imgUnCheck.visibility = if (item.isLoggedInUserVoted) View.GONE else View.VISIBLE
    }

    /**
     * Sums numberOfVotes over all answers; for example, answers with 3, 5 and 4 votes give 12.
     */
    private fun getTotalVote(answers: List<PollAnswer>): Int {
        var totalVote = 0
        answers.forEach {
            totalVote += it.numberOfVotes
        }
        return totalVote
    }

    private fun bindPollDetailItem(view: View, item: PollAnswer, totalVote: Int) {
        val txtVote = view.findViewById<TextView>(R.id.txtVote)
        val txtAnswer = view.findViewById<TextView>(R.id.txtAnswer)
        val percentView = view.findViewById<PercentTextView>(R.id.percentView)

        txtAnswer.text = item.content
        txtVote.text = StringHelper.getNumberPluralText(item.numberOfVotes, "vote", "votes")
        // The share of the total is passed as a fraction; for example, 3 of 12 votes gives 0.25.
        percentView.setPercentValue(item.numberOfVotes.toFloat() / totalVote)
        // The answer the user picked is drawn in notifyBackground and the others in colorPrimary.
        percentView.setPercentColor(ShareHelper.getColor(itemView.context, if (item.isLoggedInUserVoted) R.color.notifyBackground else R.color.colorPrimary))
    }
}
