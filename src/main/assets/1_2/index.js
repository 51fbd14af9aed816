// Placeholder for a game bundled in the app's assets (game 2, package version 1); the games themselves are not part of this repository.
console.log("bundled game 2");
