/*
 * Shows a ranked list from AchieveTopViewModel in a RecyclerView, with three radio buttons to pick
 * the period and pull-down to refresh. onViewCreated builds the view model and subscribes to its
 * loading state. onActivityCreated runs after it, builds the adapter from that view model and
 * sends the first request. Every request goes through loadRankData with the current rankDays, and
 * every result comes back through the one loading subscription, which rebuilds activeList and
 * hands it to the adapter.
 */
package app.flight.calendar

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RankAdapter
import app.rank.viewmodel.AchieveTopViewModel
import app.util.Logger
import app.util.autoDispose
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout
import com.alveza.datasdk.model.AchieveTopResponse
import com.alveza.datasdk.model.Active
import com.alveza.lxy.R
import com.alveza.lxy.app.BaseActivity

class TopRankFragment : BaseFragment() {
    private lateinit var viewModel: AchieveTopViewModel
    private lateinit var mTopRankAdapter: RankAdapter
    /**
     * Period sent with every request; it starts at 7, and each radio listener overwrites it before
     * reloading.
     */
    private var rankDays = 7
    /**
     * Backing list shared with the adapter; each successful load clears and refills it in place
     * instead of replacing it.
     */
    private val activeList = ArrayList<Active>()

    private fun loadRankData() {
        // Reads viewModel.page as it stands; nothing in this fragment changes it, and pull-up is
        // disabled, so every reload asks for the same page.
        viewModel.loadAchieveTop(rankDays, viewModel.page)
    }

    /**
     * 初始化加载
     */
    private fun initLoad() {
        loadRankData()
    }

    private fun setupRecyclerView() {
        // Needs viewModel, which bindListeners creates in onViewCreated; that callback runs before
        // onActivityCreated, so the view model is set by this point.
        mTopRankAdapter = RankAdapter(myActivity, viewModel)
        mTopRankAdapter.setData(activeList, rankDays)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mTopRankAdapter
    }

    private fun bindListeners() {
        // Created here so that the subscription below and the adapter built later in
        // setupRecyclerView share the same instance.
        viewModel = AchieveTopViewModel(myActivity as BaseActivity)
        // 观察加载状态
        viewModel.loadingObservable
            .`as`(autoDispose(this))
            .subscribe { state ->
                // 停止下拉刷新
                requireView().findViewById<SmartPullableLayout>(R.id.pull_layout).finishPull()
                // 状态 2 表示加载成功
                if (state.state == 2) {
                    // Cleared first so that a refresh replaces the rows instead of adding to them;
                    // if the response list is null, the list stays empty and no placeholder is
                    // added.
                    activeList.clear()
                    showRankResponse(viewModel.achieveTopResponse)
                    viewModel.achieveTopResponse.list?.let {
                        activeList.addAll(it)
                        // Inserts a default Active at index 0 after the items are added, so 3
                        // ranked entries give the adapter 4 rows, with the ranked ones at
                        // positions 1 to 3.
                        activeList.add(0, Active())
                    }
                    // Passes the current rankDays along with the rebuilt list.
                    mTopRankAdapter.setData(activeList, rankDays)
                } else {
                    Logger.info("loading", "LoadingCalendar:::" + state.extra)

                }
            }
        // Each radio listener shows its own indicator view, hides the other two, stores its period
        // in rankDays and reloads; the result arrives through the loading subscription above.
        requireView().findViewById<RadioButton>(R.id.rab_top_radio_7).setOnClickListener(View.OnClickListener {
            requireView().findViewById<View>(R.id.v_top_7).visibility=View.VISIBLE
            requireView().findViewById<View>(R.id.v_top_14).visibility=View.GONE
            requireView().findViewById<View>(R.id.v_top_30).visibility=View.GONE
            rankDays = 7
            loadRankData()
        })
        requireView().findViewById<RadioButton>(R.id.rab_top_radio_14).setOnClickListener(View.OnClickListener {
            requireView().findViewById<View>(R.id.v_top_7).visibility=View.GONE
            requireView().findViewById<View>(R.id.v_top_14).visibility=View.VISIBLE
            requireView().findViewById<View>(R.id.v_top_30).visibility=View.GONE
            rankDays = 30
            loadRankData()
        })
        requireView().findViewById<RadioButton>(R.id.rab_top_radio_30).setOnClickListener(View.OnClickListener {
            requireView().findViewById<View>(R.id.v_top_7).visibility=View.GONE
            requireView().findViewById<View>(R.id.v_top_14).visibility=View.GONE
            requireView().findViewById<View>(R.id.v_top_30).visibility=View.VISIBLE
            rankDays = 90
            loadRankData()
        })
        requireView().findViewById<SmartPullableLayout>(R.id.pull_layout).setOnPullListener(object : SmartPullableLayout.OnPullListener {
            override fun onPullUp() {}

            override fun onPullDown() {

                loadRankData()
            }
        })
        // Only pull-down refreshes the list; onPullUp is empty and pull-up is switched off.
        requireView().findViewById<SmartPullableLayout>(R.id.pull_layout).setPullUpEnabled(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // Builds the adapter before initLoad so that mTopRankAdapter exists before the first
        // request is sent.
        setupRecyclerView()
        // 初始化加载
        initLoad()
    }

    override val layoutId: Int get() {
        return R.layout.fragment_top_rank
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
    }

    override fun loadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showRankResponse(response: AchieveTopResponse?) {
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String?, param2: String?) =
            TopRankFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
