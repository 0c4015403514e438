package drataren.workmates.kotlin.home.model

/**
 * Medal rank given to each leaderboard entry when it is shown.
 */
enum class KudosLeaderType
{
	GOLD,
	SILVER,
	BRONZE
}
