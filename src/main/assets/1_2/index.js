// Placeholder for a game bundled in the app's assets (game 1, package version 2); the games themselves are not part of this repository.
console.log("bundled game 1");
